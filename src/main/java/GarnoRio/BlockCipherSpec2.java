package GarnoRio;

public class BlockCipherSpec2 extends BlockCipherBase2 {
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
        this.saltSize = 64;
        this.keySize = 128;
        this.mode = 1;
        this.padding = 1;
    }


    @Override
    public void generateKey() throws CipherException {
        this.setKey(RandomBytes.generate(this.keySize / 8));
    }


    @Override
    public void generateSalt() throws CipherException {
        this.setSalt(RandomBytes.generate(this.saltSize / 8));
    }


    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] salt) throws CipherException {
        return new BlockEncryptTransform(key, salt, this.mode, this.padding, feedbackSize);
    }


    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] salt) throws CipherException {
        return new BlockDecryptTransform(key, salt, this.mode, this.padding, feedbackSize);
    }
}
