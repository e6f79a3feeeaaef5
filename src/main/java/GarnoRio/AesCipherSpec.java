package GarnoRio;

public class AesCipherSpec extends CipherSpecBase {
  public AesCipherSpec() {
    keySizes = new SizeRange[] { new SizeRange(128, 128, 0) };

    nonceSizes = new SizeRange[] { new SizeRange(64, 2147483615, 32) };

    blockSize = 64;
    nonceSize = 64;
    keySize = 128;
    cipherMode = 1;
    paddingMode = 1;
  }

  @Override
  public void initEncryption() throws CipherException {
    setKey(RandomBytes.generate(keySize / 8));
  }

  @Override
  public void initDecryption() throws CipherException {
    setNonce(RandomBytes.generate(nonceSize / 8));
  }

  @Override
  public CipherEngine createEncryptor(byte[] key_a, byte[] nonce_a) throws CipherException {
    return new EncryptingEngine(key_a, nonce_a, cipherMode, paddingMode);
  }

  @Override
  public CipherEngine createDecryptor(byte[] key_a, byte[] nonce_a) throws CipherException {
    return new DecryptingEngine(key_a, nonce_a, cipherMode, paddingMode);
  }
}
