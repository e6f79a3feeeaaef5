package GarnoRio;

/** The .NET MaskGenerationMethod: a mask of the given length from a seed (OAEP). */
public abstract class MaskGenerator {
	public abstract byte[] generateMask(byte[] seed, int length) throws CryptoException;
}
