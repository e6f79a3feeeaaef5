package GarnoRio;

/**
 * BlockCipherSpec - a specification for a block cipher, with
 * an algorithm implementation and modes of encryption/decryption.
 */

public class BlockCipherSpec extends BlockCipherBase2 {
  public BlockCipherSpec() {
    keySpecs = new BlockParams[] {
      new BlockParams(128,128,0)
    };

    ivSpecs = new BlockParams[] { new BlockParams(64,64,0) };
    blockBits = 64;
    ivBits = 64;
    keyBits = 128;
    modeA = 1;
    modeB = 1;
  }

  /**
   * Create a new instance of the cipher this class represents.
   * @param key the key
   * @param iv the initialization vector
   * @return a new <code>CipherTransform</code> for the specified key and initialization vector
   * @exception CipherException if an error occurs initializing with the specified key and initialization vector
   */
  public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CipherException {
    return new CbcEncryptor(key, iv, modeA, modeB);
  }

  /**
   * Create a new instance of the cipher this class represents in decrypt mode.
   * @param key the key
   * @param iv the initialization vector
   * @return a new <code>CipherTransform</code> for the specified key and initialization vector
   * @exception CipherException if an error occurs initializing with the specified key and initialization vector
   */
  public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CipherException {
    return new KeyedCipherStream(key, iv, modeA, modeB);
  }

  /**
   * Generate a key appropriate for use in the cipher this class represents.
   */
  @Override
public void generateKey() throws CipherException {
    setKey(RandomBytes.generate(keyBits/8));
  }

  /**
   * Generate a random initialization vector.
   */
  @Override
public void generateIv() throws CipherException {
    setIv(RandomBytes.generate(ivBits/8));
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
