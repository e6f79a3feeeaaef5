package GarnoRio;

public class BlockCipherSuite extends CipherSuiteBase {

	public BlockCipherSuite() {
		legalKeySizes = new KeySizeRange[]{new KeySizeRange(8, 2048, 8)};
		legalMacKeySizes = new KeySizeRange[]{new KeySizeRange(8, 2048, 8)};
		blockSize = 64;
		macKeySize = 64;
		keySize = 128;
		cipherMode = 1;
		paddingMode = 1;
	}

	@Override
	public void setEncryptionKey() throws CipherException {
		this.setKeyBytes(RandomBytes.generate(keySize / 8) );
	}

	@Override
	public void setMacKey() throws CipherException {
		this.setMacKeyBytes(RandomBytes.generate(macKeySize / 8) );
	}

	@Override
	public CipherTransform createDecryptor(byte[] key, byte[] data) throws CipherException {
		return new KeyedStreamWorker(key, data, cipherMode, paddingMode);
	}

	@Override
	public CipherTransform createEncryptor(byte[] key, byte[] data) throws CipherException {
		return new KeyedCipherWorker(key, data, cipherMode, paddingMode);
	}

}
