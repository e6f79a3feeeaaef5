package GarnoRio;

public interface CipherSpec extends ParamSpec, ConfigSink {
	/** An encryptor for the key and IV (the SymmetricAlgorithm's). */
	CipherParameters createEncryptor(byte[] key, byte[] iv) throws CipherException;
}
