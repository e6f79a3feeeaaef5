package GarnoRio;

/**
 * The deflater base: AbstractCipherEngine (input, pending output bits, states) with the sliding
 * window the compressor (LzCompressor) works in.
 */
abstract class DeflaterBase extends AbstractCipherEngine {
	byte[] window;
	int strStart;
	int windowEnd;
	long totalIn;

	/** Compresses what it can and moves output to out; 0 when more input (or a pass) is needed. */
	public abstract int read(byte[] out, int off, int len);

	public int processBlock(byte[] out, int off, int len) {
		return read(out, off, len);
	}

	int readPending(byte[] out, int off, int len) {
		return update(out, off, len);
	}
}
