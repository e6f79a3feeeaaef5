package GarnoRio;

public class Pbkdf2Generator {
	private static byte[] EMPTY_BYTES = new byte[0];

	private String algorithm = "HMACSHA1";

	/**
	 * Password bytes used for generating keys.
	 */
	private byte[] password = new byte[0];

	/**
	 * Optional salt used for generating keys.
	 */
	private byte[] salt = new byte[0];

	/**
	 * Number of iterations to be used within the PBKDF2 algorithm.
	 */
	private int iterationCount;

	/**
	 * Size, in bits, of the key to be generated.
	 */
	private int keySize;

	/**
	 * The most recently generated key.
	 */
	private byte[] derivedKey;

	/**
	 * Returns the name of the MAC algorithm used for generating keys.
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 * Set the MAC algorithm to use for generating keys. It defaults to HMACSHA1.
	 */
	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public int getIterationCount() {
		return iterationCount;
	}

	public void setIterationCount(int iterationCount) {
		this.iterationCount = iterationCount;
	}

	public int getKeySize() {
		return keySize;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}

	/**
	 * Generate a key from the current settings. If setIterationCount or
	 * setKeySize were not called, the iterationCount and keySize are both 0.
	 */
	public byte[] generateKey() throws CipherException {
		return deriveKey(RandomBytes.createMac(getAlgorithm()),
											getPassword(), getSalt(),
											getIterationCount(), getKeySize());
	}

	public byte[] deriveKey(KeyedHashAlgorithm mac, byte[] password, byte[] salt, int iterations, int keyBits)
		throws CipherException {
		int keyLength = keyBits / 8;
		int hashLength = RandomBytes.getHashSize(mac) / 8;

		derivedKey = new byte[keyLength];

		if (keyLength > (Math.pow(2, 32) - 1) * hashLength) {
			throw new CodedException(200, "derived key too long");
		}

		if (password == null) {
			password = EMPTY_BYTES;
		}

		if (salt == null) {
			salt = EMPTY_BYTES;
		}

		int blocks = ceilDiv(keyLength, hashLength);
		byte[] output = new byte[blocks * hashLength];
		int offset = 0;

		for (int block = 0; block < blocks; block++) {
			computeBlock(mac, password, salt, iterations, block, output, offset);
			offset += hashLength;
		}

		ByteMemory.copy(output, 0, derivedKey, 0, keyLength);

		return derivedKey;
	}

	private static void computeBlock(KeyedHashAlgorithm mac, byte[] password, byte[] salt,
																	 int iterations, int block, byte[] out, int outOffset)
		throws CipherException {
		block++;

		byte[] input = new byte[salt.length + 4];
		ByteMemory.copy(salt, 0, input, 0, salt.length);
		input[salt.length + 0] = (byte) (block >>> 24);
		input[salt.length + 1] = (byte) (block >>> 16);
		input[salt.length + 2] = (byte) (block >>> 8);
		input[salt.length + 3] = (byte) (block & 0x000000ff);

		byte[] result = new byte[RandomBytes.getHashSize(mac) / 8];

		for (int j = 0; j < iterations; j++) {
			mac.reset();
			RandomBytes.initMac(mac, password);
			mac.update(input, 0, input.length);
			input = RandomBytes.doFinal(mac);

			xorInto(result, input);
		}

		ByteMemory.copy(result, 0, out, outOffset, result.length);
	}

	private static void xorInto(byte[] dest, byte[] src) {
		for (int i = 0; i < dest.length; i++) {
			dest[i] ^= src[i];
		}
	}

	private int ceilDiv(int dividend, int divisor) {
		int quotient = dividend / divisor;
		int remainder = dividend % divisor;

		return quotient + (remainder > 0 ? 1 : 0);
	}
}
