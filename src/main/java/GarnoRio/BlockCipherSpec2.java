/*
 * Describes a CAST5 cipher with a fixed 128-bit key and a 64-bit block, backed by the JCA.
 * generateKey and generateIv fill the key and IV with random bytes sized from the configured bit
 * counts. createEncryptor and createDecryptor wrap a JCA CAST5 instance in a BlockCoreTransform;
 * the decryptor goes through BlockCipherBase.decryptor.
 */
package GarnoRio;

public class BlockCipherSpec2 extends SymmetricAlgorithm {
	/**
	 * Shadows the inherited feedbackSize. The constructor sets both copies to 64; generateIv reads
	 * the inherited one, while both transforms read this one as their tag length.
	 */
	private int feedbackSize = 0;


    public BlockCipherSpec2() {
        this.legalKeySizes = new BlockParams[] {
            new BlockParams(128, 128, 0)
        };
        this.legalBlockSizes = new BlockParams[] {
            new BlockParams(64, 64, 0)
        };
        feedbackSize = 64;
        this.blockSize = 64;
        super.feedbackSize = 64;
        this.keySize = 128;
        this.mode = 1;
        this.padding = 1;
    }


    @Override
    public void generateKey() throws CipherException {
        // 128 bits / 8 gives 16 random bytes.
        this.setKey(RandomBytes.generate(this.keySize / 8));
    }


    @Override
    public void generateIv() throws CipherException {
        this.setIv(RandomBytes.generate(super.feedbackSize / 8));
    }


    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] salt) throws CipherException {
        BlockCoreTransform t = new BlockCoreTransform(BlockCoreTransform.jca("CAST5", key), salt, this.blockSize / 8, this.mode, this.padding);
        t.setTagLength(feedbackSize);
        return t;
    }


    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] salt) throws CipherException {
        BlockCoreTransform t = BlockCipherBase.decryptor(new BlockCoreTransform(BlockCoreTransform.jca("CAST5", key), salt, this.blockSize / 8, this.mode, this.padding));
        t.setTagLength(feedbackSize);
        return t;
    }
}
