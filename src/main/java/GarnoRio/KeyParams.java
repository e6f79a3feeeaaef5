package GarnoRio;

/** The WinZip AES strength (1, 2, 3 for AES-128, -192, -256): its key and salt lengths in bytes. */
class KeyParams {
	private final int strength;

	KeyParams(int strength) {
		if (strength < 1 || strength > 3)
			throw new CompressionException(105, "Unknown AES encryption strength " + strength + ".");
		this.strength = strength;
	}

	public int getKeyLength() {
		return 8 + 8 * strength;
	}

	public int getSaltLength() {
		return 4 + 4 * strength;
	}
}
