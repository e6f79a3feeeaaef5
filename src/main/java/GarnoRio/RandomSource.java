/*
 * Factory and base type for random byte sources: only the name "RNG", compared by
 * CryptoUtils.namesMatch, yields an instance, a SecureRandomSource, and any other name throws
 * CryptoException.
 */
package GarnoRio;

public abstract class RandomSource {

	public static RandomSource getInstance() throws CryptoException {
		return getInstanceByName("RNG");
	}

	public static RandomSource getInstanceByName(String algorithm) throws CryptoException {

		if (CryptoUtils.namesMatch(algorithm, "RNG")) {
			return new SecureRandomSource();
		}
		else {
			throw new CryptoException("Random number generator " + algorithm + " is not supported.");
		}

	}

	public abstract void nextBytes(byte[] bytes);

	public abstract void setSeed(byte[] seed);

}
