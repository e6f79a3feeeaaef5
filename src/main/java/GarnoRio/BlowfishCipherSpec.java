package GarnoRio;

public class BlowfishCipherSpec extends CipherSpecBase {
   public BlowfishCipherSpec() {
      keySizes = new KeySizeRange2[] { new KeySizeRange2(1, 448, 1) };
      blockSizes = new KeySizeRange2[] { new KeySizeRange2(64, 64, 0) };
      blockSize = 64;
      ivSize = 64;
      defaultKeySize = 128;
      mode = 1;
      padding = 1;
   }

   @Override
   public BlockCipher newEncryptor(byte[] key, byte[] iv) throws CryptoException3 {
      EncryptingCipher cipher = new EncryptingCipher(key, iv, mode, padding);
      return cipher;
   }

   @Override
   public BlockCipher newDecryptor(byte[] key, byte[] iv) throws CryptoException3 {

      DecryptingCipher cipher = new DecryptingCipher(key, iv, mode, padding);
      return cipher;
   }

   @Override
   public void generateKey() throws CryptoException3 {
      setKey(SecureRandomUtil.randomBytes(defaultKeySize / 8));
   }

   @Override
   public void generateIv() throws CryptoException3 {
      setIv(SecureRandomUtil.randomBytes(ivSize / 8));
   }

   @Override
   public void setKey(byte[] keyData) throws CryptoException3 {
      super.setKey(keyData);
   }
}
