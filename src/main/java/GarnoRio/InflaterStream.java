package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

/**
 * The inflater core (RFC 1951) over an input stream: stored, fixed and dynamic blocks through
 * HuffmanTable and HuffmanStreamDecoder, with a 32 KB window. It takes its input one byte at a time,
 * only as the decoding needs it, so what follows the compressed data stays unread. Raw deflate unless
 * setRaw(false) asks for the zlib wrapper (RFC 1950). With setContinuous(true) a dry input ends a read
 * early (0) and more input may follow; otherwise it is error 130.
 */
class InflaterStream extends InputStream {
	private static final int HEADER = 0, BLOCK = 1, STORED_LENGTH = 2, STORED = 3, DYNAMIC_HEADER = 4, LITERALS = 5,
			LENGTH_BITS = 6, DISTANCE = 7, DISTANCE_BITS = 8, COPY = 9, TRAILER = 10, DONE = 11;
	private static final HuffmanTable FIXED_LITERALS = HuffmanTable.createFixedLiteralTable();
	private static final HuffmanTable FIXED_DISTANCES = HuffmanTable.createFixedDistanceTable();

	private InputStream in;
	private BitInput bits = new BitInput();
	private byte[] inByte = new byte[1];
	private byte[] outByte = new byte[1];
	private byte[] window = new byte[32768];
	private long total;
	private int mode;
	private boolean last;
	private boolean raw = true;
	private boolean continuous;
	private HuffmanTable literalTable;
	private HuffmanTable distanceTable;
	private HuffmanStreamDecoder dynamicHeader;
	private int storedLeft;
	private int code;
	private int copyLength;
	private int copyDistance;
	private Adler32Checksum adler;
	// the output of the read in progress, and how much of it the checksum has seen
	private byte[] out;
	private int outPos;
	private int outEnd;
	private int summed;

	public InflaterStream(InputStream in) throws IOException {
		this.in = in;
		start();
	}

	public void setRaw(boolean raw) {
		this.raw = raw;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	/** Starts a new compressed stream. */
	public void start() {
		mode = HEADER;
		last = false;
		total = 0;
		adler = new Adler32Checksum();
	}

	@Override
	public int read() throws IOException {
		return read(outByte, 0, 1) > 0 ? outByte[0] & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		out = b;
		outPos = summed = off;
		outEnd = off + len;
		while (outPos < outEnd && mode != DONE) {
			if (step())
				continue;
			int c = in.read();
			if (c < 0) {
				if (outPos > off || continuous)
					break;
				throw new InflaterException(130, "More compressed data is needed.");
			}
			inByte[0] = (byte) c;
			bits.setInput(inByte, 0, 1);
		}
		sum();
		return outPos == off && mode == DONE && len > 0 ? -1 : outPos - off;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	/** One decoding step; false when it needs more input. */
	private boolean step() {
		int extra;
		switch (mode) {
		case HEADER:
			if (!raw) {
				int header = bits.readBits(16);
				if (header < 0)
					return false;
				int cmf = header & 0xff;
				int flg = header >> 8;
				if ((cmf & 15) != 8 || ((cmf << 8) | flg) % 31 != 0 || (flg & 0x20) != 0)
					throw new InflaterException(101, "The zlib header is invalid.");
			}
			mode = BLOCK;
			return true;
		case BLOCK:
			if (last) {
				mode = raw ? DONE : TRAILER;
				return true;
			}
			int type = bits.readBits(3);
			if (type < 0)
				return false;
			last = (type & 1) != 0;
			switch (type >> 1) {
			case 0:
				bits.skipToByteBoundary();
				mode = STORED_LENGTH;
				break;
			case 1:
				literalTable = FIXED_LITERALS;
				distanceTable = FIXED_DISTANCES;
				mode = LITERALS;
				break;
			case 2:
				dynamicHeader = new HuffmanStreamDecoder();
				mode = DYNAMIC_HEADER;
				break;
			default:
				throw new InflaterException(101, "Unknown block type.");
			}
			return true;
		case STORED_LENGTH:
			if (bits.available() < 4)
				return false;
			storedLeft = bits.readBits(16);
			if ((storedLeft ^ 0xffff) != bits.readBits(16))
				throw new InflaterException(101, "The stored block length is invalid.");
			mode = STORED;
			return true;
		case STORED:
			while (storedLeft > 0) {
				if (outPos == outEnd)
					return true;
				int b = bits.readBits(8);
				if (b < 0)
					return false;
				emit(b);
				storedLeft--;
			}
			mode = BLOCK;
			return true;
		case DYNAMIC_HEADER:
			if (!dynamicHeader.readHeader(bits))
				return false;
			literalTable = dynamicHeader.getLiteralTree();
			distanceTable = dynamicHeader.getDistanceTree();
			mode = LITERALS;
			return true;
		case LITERALS:
			while (outPos < outEnd) {
				int symbol = literalTable.decodeSymbol(bits);
				if (symbol < 0)
					return false;
				if (symbol < 256) {
					emit(symbol);
					continue;
				}
				if (symbol == 256) {
					mode = BLOCK;
					return true;
				}
				code = symbol - 257;
				if (code >= BlockEncoder.LENGTH_BASE.length)
					throw new InflaterException(101, "Invalid literal/length code.");
				mode = LENGTH_BITS;
				return true;
			}
			return true;
		case LENGTH_BITS:
			extra = bits.readBits(BlockEncoder.LENGTH_EXTRA[code]);
			if (extra < 0)
				return false;
			copyLength = BlockEncoder.LENGTH_BASE[code] + extra;
			mode = DISTANCE;
			return true;
		case DISTANCE:
			code = distanceTable.decodeSymbol(bits);
			if (code < 0)
				return false;
			if (code >= BlockEncoder.DIST_BASE.length)
				throw new InflaterException(101, "Invalid distance code.");
			mode = DISTANCE_BITS;
			return true;
		case DISTANCE_BITS:
			extra = bits.readBits(BlockEncoder.DIST_EXTRA[code]);
			if (extra < 0)
				return false;
			copyDistance = BlockEncoder.DIST_BASE[code] + extra;
			if (copyDistance > total)
				throw new InflaterException(101, "The distance is too far back.");
			mode = COPY;
			return true;
		case COPY:
			while (copyLength > 0) {
				if (outPos == outEnd)
					return true;
				emit(window[(int) (total - copyDistance) & 32767]);
				copyLength--;
			}
			mode = LITERALS;
			return true;
		case TRAILER:
			bits.skipToByteBoundary();
			if (bits.available() < 4)
				return false;
			long value = 0;
			for (int i = 0; i < 4; i++)
				value = value << 8 | bits.readBits(8);
			sum();
			if (value != adler.getValue())
				throw new InflaterException(127, "The Adler-32 checksum is incorrect.");
			mode = DONE;
			return true;
		}
		return true;
	}

	private void emit(int b) {
		window[(int) total & 32767] = (byte) b;
		total++;
		out[outPos++] = (byte) b;
	}

	// adds the new output to the zlib checksum
	private void sum() {
		if (!raw)
			adler.update(out, summed, outPos - summed);
		summed = outPos;
	}
}
