/*
 * Configures a symmetric cipher with a 128-bit key and 64-bit block and feedback sizes, and
 * generates random keys and IVs sized from those fields. Encryption builds a TeaCipherEngine,
 * while decryption wraps a key-scheduled core in a block transform.
 */
package GarnoRio;

public class AesCipherSpec extends SymmetricAlgorithm {
  public AesCipherSpec() {
    legalKeySizes = new BlockParams[] { new BlockParams(128, 128, 0) };

    legalBlockSizes = new BlockParams[] { new BlockParams(64, 2147483615, 32) };

    blockSize = 64;
    feedbackSize = 64;
    keySize = 128;
    mode = 1;
    padding = 1;
  }

  @Override
  public void generateKey() throws CipherException {
    // 128 / 8 gives a 16-byte random key.
    setKey(RandomBytes.generate(keySize / 8));
  }

  @Override
  public void generateIv() throws CipherException {
    // 64 / 8 gives an 8-byte IV.
    setIv(RandomBytes.generate(feedbackSize / 8));
  }

  @Override
  public CipherTransform createEncryptor(byte[] key_a, byte[] nonce_a) throws CipherException {
    return new TeaCipherEngine(key_a, nonce_a, mode, padding);
  }

  @Override
  public CipherTransform createDecryptor(byte[] key_a, byte[] nonce_a) throws CipherException {
    return BlockCipherBase.decryptor(new BlockCoreTransform(TeaAlgorithm.core(key_a, 0, 0), nonce_a, nonce_a.length, mode, padding));
  }
}
