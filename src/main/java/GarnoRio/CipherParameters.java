package GarnoRio;

/** The .NET ICryptoTransform: a cipher or a hash that runs over blocks of its input (the files also call it KeyParameter). */
public interface CipherParameters {
	/** Transforms len bytes of whole blocks from in into out at outOff and returns the number of bytes written. */
	int transformBlock(byte[] in, int off, int len, byte[] out, int outOff);

	/** Transforms the last bytes of the input, with the padding, and returns the result. */
	byte[] transformFinalBlock(byte[] in, int off, int len);

	/** The input block size, in bytes. */
	int getBlockSize();
}
