/*
 * Inflates compressed input as a state machine that callers drive by calling decode again and
 * again. State 0 waits for input and then builds the bit reader and inflater. State 1 copies
 * inflated values into the output until the output is full or the stream ends, and state 7 is
 * terminal. finish sets state 14, so the next decode returns true once and then moves to 7. Any
 * source must be set before the first decode so that it reaches the bit reader.
 */
package GarnoRio;

class InflaterDecoder extends StreamDecoderBase {

	// === fields ========================================================
	private InflaterStream inflater = null;
	private DecoderInput source = null;
	private BitInputStream reader = null;

	// === constructors ==================================================
	public InflaterDecoder() {

	}

	// Decoding ==========================================================

	@Override
	protected boolean decode() {
		try {
			switch (state) {
			case 0:
				// Nothing is built until at least one byte is available, so the reader and
				// inflater are created once, on the first call that has data.
				if (input.available() < 1)
					return false;
				reader = new BitInputStream(input, source);
				inflater = new InflaterStream(reader);
				inflater.start();
				state = 1;
				// fall through
			case 1: {
				// process a buffer
				while (output.remaining() > 0) {
					int value = inflater.read();
					if (value == -1) {
						state = 7;
						return true;
					}
					output.put(value);
				}
				// State stays 1, so after the caller drains the output the next call resumes
				// reading from the same inflater.
				return false; // the output buffer is full
			}
			case 7:
				return false;
			case 14: // after complete
				state = 7;
				return true;
			default:
				throw new CryptoException2(199, "End of case statement!");
			}
		} catch (CryptoException2 err) {
			// Error code 130 is returned as false and leaves the state unchanged; other codec
			// errors propagate, and any other exception becomes code 104.
			if (err.getErrorCode() == 130)
				return false;
			throw err;
		} catch (Exception err) {
			throw new CryptoException2(104, "Error decoding compressed data.");
		}
	}

	// Reset =============================================================

	/**
	 * Marks the decoding as complete.
	 */
	@Override
	public void finish() {
		state = 14;
	}

	// Configuration =====================================================

	public void setSource(DecoderInput initData) {
		source = initData;
	}

}
