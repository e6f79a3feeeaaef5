package GarnoRio;

/**
 * BlockCipherSpec - a specification for a block cipher, with
 * an algorithm implementation and modes of encryption/decryption.
 */

public class BlockCipherSpec extends SymmetricAlgorithm {
  public BlockCipherSpec() {
    legalKeySizes = new BlockParams[] {
      new BlockParams(128,128,0)
    };

    legalBlockSizes = new BlockParams[] { new BlockParams(64,64,0) };
    blockSize = 64;
    feedbackSize = 64;
    keySize = 128;
    mode = 1;
    padding = 1;
  }

  /**
   * Create a new instance of the cipher this class represents.
   * @param key the key
   * @param iv the initialization vector
   * @return a new <code>CipherTransform</code> for the specified key and initialization vector
   * @exception CipherException if an error occurs initializing with the specified key and initialization vector
   */
  public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CipherException {
    return new KeyedCipherStream(key, iv, mode, padding);
  }

  /**
   * Create a new instance of the cipher this class represents in decrypt mode.
   * @param key the key
   * @param iv the initialization vector
   * @return a new <code>CipherTransform</code> for the specified key and initialization vector
   * @exception CipherException if an error occurs initializing with the specified key and initialization vector
   */
  public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CipherException {
    return BlockCipherBase.decryptor(new KeyedStream(key, iv, mode, padding));
  }

  /**
   * Generate a key appropriate for use in the cipher this class represents.
   */
  @Override
public void generateKey() throws CipherException {
    setKey(RandomBytes.generate(keySize/8));
  }

  /**
   * Generate a random initialization vector.
   */
  @Override
public void generateIv() throws CipherException {
    setIv(RandomBytes.generate(feedbackSize/8));
  }

  /**
   * Sets the key value.
   * @param key the key
   */
  @Override
public void setKey(byte[] key) throws CipherException {
    super.setKey(key);
  }
}
