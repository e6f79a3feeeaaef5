package GarnoRio;

public class AesCipherSpec2 extends BlockCipherBase2 {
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
        return new AesEncryptTransform(key, iv, this.mode, this.padding);
    }

    @Override
    public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CipherException {
        return new AesDecryptTransform(key, iv, this.mode, this.padding);
    }

    @Override
    public void initEncryptionKey() throws CipherException {
        this.setKey(RandomBytes.generate(this.keySize / 8));
    }

    @Override
    public void initDecryptionKey() throws CipherException {
        this.setIV(RandomBytes.generate(this.feedbackSize / 8));
    }

    @Override
    public void setKey(byte[] value) throws CipherException {
        super.setKey(value);
    }
}
