/*
 * Describes Blowfish for the SymmetricAlgorithm base. The constructor allows keys from 1 to 448
 * bits in steps of 1 and a single 64-bit block size, and sets the default sizes, mode and padding.
 * The factory methods build encrypt and decrypt transforms from a key, an IV and the current mode
 * and padding.
 */
package GarnoRio;

public class BlowfishCipherSpec extends SymmetricAlgorithm {
   public BlowfishCipherSpec() {
      legalKeySizes = new BlockParams[] { new BlockParams(1, 448, 1) };
      legalBlockSizes = new BlockParams[] { new BlockParams(64, 64, 0) };
      blockSize = 64;
      feedbackSize = 64;
      keySize = 128;
      mode = 1;
      padding = 1;
   }

   @Override
   public CipherTransform createEncryptor(byte[] key, byte[] iv) throws CryptoException3 {
      // 8 is the block length in bytes, matching the 64-bit block size; mode and padding are read
      // at call time, so set them before creating a transform.
      CipherTransform cipher = new BlockCoreTransform(BlockCoreTransform.jca("Blowfish", key), iv, 8, mode, padding);
      return cipher;
   }

   @Override
   public CipherTransform createDecryptor(byte[] key, byte[] iv) throws CryptoException3 {

      CipherTransform cipher = BlockCipherBase.decryptor(new KeyedBlockStream(key, iv, mode, padding));
      return cipher;
   }

   @Override
   public void generateKey() throws CryptoException3 {
      // keySize is in bits, so the default 128 yields a 16-byte random key.
      setKey(CryptoUtils.generate(keySize / 8));
   }

   @Override
   public void generateIv() throws CryptoException3 {
      // The IV length follows feedbackSize: the default 64 gives 8 bytes.
      setIv(CryptoUtils.generate(feedbackSize / 8));
   }

   @Override
   public void setKey(byte[] keyData) throws CryptoException3 {
      super.setKey(keyData);
   }
}
