package GarnoRio;

/** A crypto provider in the .NET CryptoConfig style (ReflectiveCryptoProvider): algorithms of each kind by name. */
abstract class CryptoProvider {
	public abstract String getClassName();

	public abstract AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithmName) throws CipherException;

	public abstract HashAlgorithm createHashAlgorithm(String algorithmName) throws CipherException;

	public abstract KeyedHashAlgorithm createKeyedHashAlgorithm(String algorithmName) throws CipherException;

	public abstract ByteSink2 createRandomNumberGenerator(String algorithmName) throws CipherException;

	public abstract SymmetricAlgorithm createSymmetricAlgorithm(String algorithmName) throws CipherException;

	/** A new instance of type by its no-argument constructor. */
	protected static Object createInstance(Class<?> type) throws Exception {
		return type.getDeclaredConstructor().newInstance();
	}
}
