/*
 * Configures a symmetric cipher with a 128-bit block and a 256-bit default key, and hands out
 * transforms built from a caller-supplied key and IV. Encryption goes through
 * WideKeyedBlockStream, while decryption wraps the platform's AES cipher in a 16-byte block
 * transform. Both use the same mode and padding fields.
 */
package GarnoRio;

public class AesCipherSpec2 extends SymmetricAlgorithm {
    public AesCipherSpec2() {
        this.legalKeySizes = new BlockParams[]{new BlockParams(128, 256, 8)};
        this.legalBlockSizes = new BlockParams[]{new BlockParams(128, 128, 0)};
        this.blockSize = 128;
        this.feedbackSize = 128;
        this.keySize = 256;
        this.mode = 1;
        this.padding = 1;
    }

    @Override
    public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CipherException {
        return new WideKeyedBlockStream(key, iv, this.mode, this.padding);
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CipherException {
        return BlockCipherBase.decryptor(new BlockCoreTransform(BlockCoreTransform.jca("AES", key), iv, 16, this.mode, this.padding));
    }

    @Override
    public void generateKey() throws CipherException {
        // Draws keySize/8 random bytes, which is 32 for the default 256-bit key, and installs them
        // through setKey.
        this.setKey(RandomBytes.generate(this.keySize / 8));
    }

    @Override
    public void generateIv() throws CipherException {
        // The IV length follows feedbackSize, so the default of 128 gives 16 bytes.
        this.setIv(RandomBytes.generate(this.feedbackSize / 8));
    }

    @Override
    public void setKey(byte[] value) throws CipherException {
        super.setKey(value);
    }
}
