package GarnoRio;

/** PKCS#1 MGF1 (over SHA-1 unless another hash is given): the hashes of the seed and a 32-bit counter, laid end to end. */
public class Mgf1Generator extends MaskGenerator {
	private final HashFunction hash;

	public Mgf1Generator() {
		this(new Sha1Digest());
	}

	public Mgf1Generator(HashFunction hash) {
		this.hash = hash;
	}

	@Override
	public byte[] generateMask(byte[] seed, int length) throws CryptoException {
		byte[] mask = new byte[length];
		byte[] input = new byte[seed.length + 4];
		System.arraycopy(seed, 0, input, 0, seed.length);
		for (int counter = 0, done = 0; done < length; counter++) {
			for (int i = 0; i < 4; i++)
				input[seed.length + i] = (byte) (counter >>> (24 - 8 * i));
			byte[] h = hash.computeHash(input);
			System.arraycopy(h, 0, mask, done, Math.min(h.length, length - done));
			done += h.length;
		}
		return mask;
	}
}
