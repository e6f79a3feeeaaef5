package GarnoRio;

import java.security.SecureRandom;

/** The random number generator RandomSource.getInstance returns: java.security.SecureRandom. */
class SecureRandomSource extends RandomSource {
	private final SecureRandom random = new SecureRandom();

	@Override
	public void nextBytes(byte[] bytes) {
		random.nextBytes(bytes);
	}

	@Override
	public void setSeed(byte[] seed) {
		random.setSeed(seed);
	}
}
