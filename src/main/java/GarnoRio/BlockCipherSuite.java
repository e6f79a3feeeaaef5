/*
 * Symmetric algorithm settings for a 64-bit block cipher with a 128-bit default key; both
 * directions get a KeyedStreamWorker built from the key, data and current mode and padding.
 */
package GarnoRio;

public class BlockCipherSuite extends SymmetricAlgorithm {

	public BlockCipherSuite() {
		legalKeySizes = new BlockParams[]{new BlockParams(8, 2048, 8)};
		legalBlockSizes = new BlockParams[]{new BlockParams(8, 2048, 8)};
		blockSize = 64;
		feedbackSize = 64;
		keySize = 128;
		mode = 1;
		padding = 1;
	}

	@Override
	public void generateKey() throws CipherException {
		// keySize 128 gives 16 random bytes; generateIv below uses feedbackSize 64, giving 8.
		this.setKey(RandomBytes.generate(keySize / 8) );
	}

	@Override
	public void generateIv() throws CipherException {
		this.setIv(RandomBytes.generate(feedbackSize / 8) );
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] data) throws CipherException {
		// The same constructor serves both directions, as no direction argument is passed.
		return new KeyedStreamWorker(key, data, mode, padding);
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] data) throws CipherException {
		return new KeyedStreamWorker(key, data, mode, padding);
	}

}
