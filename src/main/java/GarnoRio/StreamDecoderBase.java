package GarnoRio;

/**
 * Base of the push decoders (InflaterDecoder): compressed bytes go into input, decode() moves what it
 * can into the output window and answers true once the compressed stream has ended.
 */
abstract class StreamDecoderBase {
	protected int state;
	protected BitInput input = new BitInput();
	protected Output output = new Output();

	/** Decodes from input into output; false when it needs more input or the output is full. */
	protected abstract boolean decode();

	/** Marks the input as ended: the next decode() ends the stream. */
	public abstract void finish();

	/** Sets the callback that refills input when it runs dry (used by the decoders that pull input). */
	public void setSource(DecoderInput source) {
	}

	/** The input bytes that were not decoded, taken out of the decoder. */
	public byte[] getBufferedBytes() {
		return input.getBufferedBytes();
	}

	/** The part of a caller's buffer that decode() writes into. */
	static class Output {
		private byte[] buffer;
		private int pos;
		private int end;

		void set(byte[] b, int off, int len) {
			buffer = b;
			pos = off;
			end = off + len;
		}

		public int remaining() {
			return end - pos;
		}

		public void put(int b) {
			buffer[pos++] = (byte) b;
		}
	}
}
