package GarnoRio;

/** The CAST5 core of CipherBlockAdapter, run by javax.crypto where an installed provider has CAST5 (the JDK's own has not). */
class CipherCore {
	/** Binds the key to keySchedule and returns the number of rounds (12 for keys up to 80 bits, else 16). */
	static int expandKey(byte[] key, int[] keySchedule, byte[] rotations) throws NoSuchAlgoException {
		BlockCoreTransform.bind(keySchedule, BlockCoreTransform.jca("CAST5", key));
		return key.length <= 10 ? 12 : 16;
	}

	static void transformForward(byte[] block, int[] keySchedule, byte[] rotations, int rounds) throws Exception {
		BlockCoreTransform.bound(keySchedule).apply(block, true);
	}

	static void transformReverse(byte[] block, int[] keySchedule, byte[] rotations, int rounds) throws Exception {
		BlockCoreTransform.bound(keySchedule).apply(block, false);
	}
}
