package GarnoRio;

import java.util.Arrays;

/**
 * Deflate Huffman block encoder (RFC 1951): keeps the literals and matches that LzCompressor tallies
 * and writes them as one block, with fixed or dynamic codes, whichever is shorter.
 */
class BlockEncoder {
	private static final int BUFFER_SIZE = 16384;
	static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59,
			67, 83, 99, 115, 131, 163, 195, 227, 258 };
	static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4,
			5, 5, 5, 5, 0 };
	static final int[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513,
			769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
	static final int[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10,
			11, 11, 12, 12, 13, 13 };
	private static final int[] CODE_LENGTH_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };
	private static final byte[] FIXED_LITERAL_LENGTHS = new byte[288];
	private static final byte[] FIXED_DISTANCE_LENGTHS = new byte[32];

	static {
		Arrays.fill(FIXED_LITERAL_LENGTHS, 0, 144, (byte) 8);
		Arrays.fill(FIXED_LITERAL_LENGTHS, 144, 256, (byte) 9);
		Arrays.fill(FIXED_LITERAL_LENGTHS, 256, 280, (byte) 7);
		Arrays.fill(FIXED_LITERAL_LENGTHS, 280, 288, (byte) 8);
		Arrays.fill(FIXED_DISTANCE_LENGTHS, (byte) 5);
	}

	// per symbol: the literal or match length, and the distance (0 for a literal)
	private short[] values = new short[BUFFER_SIZE];
	private char[] distances = new char[BUFFER_SIZE];
	private int count;
	private short[] literalFreq = new short[286];
	private short[] distanceFreq = new short[30];

	/** The lowest 16 bits of value in reverse order (deflate sends Huffman codes from their last bit). */
	static int bitReverse(int value) {
		return Integer.reverse(value) >>> 16;
	}

	public void reset() {
		count = 0;
		Arrays.fill(literalFreq, (short) 0);
		Arrays.fill(distanceFreq, (short) 0);
	}

	/** Adds a literal byte; true when the block is full. */
	public boolean tallyLiteral(int literal) {
		values[count] = (short) literal;
		distances[count] = 0;
		literalFreq[literal]++;
		return ++count >= BUFFER_SIZE;
	}

	/** Adds a match of length 3..258 at distance 1..32768; true when the block is full. */
	public boolean tallyMatch(int length, int distance) {
		values[count] = (short) length;
		distances[count] = (char) distance;
		literalFreq[257 + lengthCode(length)]++;
		distanceFreq[distanceCode(distance)]++;
		return ++count >= BUFFER_SIZE;
	}

	/** Writes the tallied symbols as one block, ending with the end-of-block code. */
	public void flushBlock(BitBuffer out, boolean last) throws CodedException {
		literalFreq[256] = 1;
		byte[] literalLengths = codeLengths(literalFreq, 15);
		byte[] distanceLengths = codeLengths(distanceFreq, 15);
		int literalCount = 286;
		while (literalCount > 257 && literalLengths[literalCount - 1] == 0)
			literalCount--;
		int distanceCount = 30;
		while (distanceCount > 1 && distanceLengths[distanceCount - 1] == 0)
			distanceCount--;
		byte[] all = new byte[literalCount + distanceCount];
		System.arraycopy(literalLengths, 0, all, 0, literalCount);
		System.arraycopy(distanceLengths, 0, all, literalCount, distanceCount);
		short[] lengthFreq = new short[19];
		int[] runs = runLengths(all, lengthFreq);
		byte[] lengthLengths = codeLengths(lengthFreq, 7);
		int lengthCount = 19;
		while (lengthCount > 4 && lengthLengths[CODE_LENGTH_ORDER[lengthCount - 1]] == 0)
			lengthCount--;

		long dynamicBits = 14 + 3 * lengthCount + dataBits(literalLengths, distanceLengths);
		for (int run : runs)
			dynamicBits += lengthLengths[run & 31] + extraBits(run & 31);
		if (dataBits(FIXED_LITERAL_LENGTHS, FIXED_DISTANCE_LENGTHS) <= dynamicBits) {
			out.writeBits((last ? 1 : 0) | 1 << 1, 3);
			writeData(out, FIXED_LITERAL_LENGTHS, FIXED_DISTANCE_LENGTHS);
			return;
		}
		out.writeBits((last ? 1 : 0) | 2 << 1, 3);
		out.writeBits(literalCount - 257, 5);
		out.writeBits(distanceCount - 1, 5);
		out.writeBits(lengthCount - 4, 4);
		for (int i = 0; i < lengthCount; i++)
			out.writeBits(lengthLengths[CODE_LENGTH_ORDER[i]], 3);
		int[] lengthCodes = codes(lengthLengths);
		for (int run : runs) {
			int symbol = run & 31;
			out.writeBits(lengthCodes[symbol], lengthLengths[symbol]);
			if (symbol >= 16)
				out.writeBits(run >> 5, extraBits(symbol));
		}
		writeData(out, literalLengths, distanceLengths);
	}

	private void writeData(BitBuffer out, byte[] literalLengths, byte[] distanceLengths) {
		int[] literalCodes = codes(literalLengths);
		int[] distanceCodes = codes(distanceLengths);
		for (int i = 0; i < count; i++) {
			int value = values[i];
			int distance = distances[i];
			if (distance == 0) {
				out.writeBits(literalCodes[value], literalLengths[value]);
				continue;
			}
			int lc = lengthCode(value);
			out.writeBits(literalCodes[257 + lc], literalLengths[257 + lc]);
			if (LENGTH_EXTRA[lc] > 0)
				out.writeBits(value - LENGTH_BASE[lc], LENGTH_EXTRA[lc]);
			int dc = distanceCode(distance);
			out.writeBits(distanceCodes[dc], distanceLengths[dc]);
			if (DIST_EXTRA[dc] > 0)
				out.writeBits(distance - DIST_BASE[dc], DIST_EXTRA[dc]);
		}
		out.writeBits(literalCodes[256], literalLengths[256]);
	}

	// bits of the symbols with these code lengths, extra bits included
	private long dataBits(byte[] literalLengths, byte[] distanceLengths) {
		long bits = 0;
		for (int i = 0; i < literalFreq.length; i++)
			bits += literalFreq[i] * (literalLengths[i] + (i > 256 ? LENGTH_EXTRA[i - 257] : 0));
		for (int i = 0; i < distanceFreq.length; i++)
			bits += distanceFreq[i] * (distanceLengths[i] + DIST_EXTRA[i]);
		return bits;
	}

	private static int lengthCode(int length) {
		int code = LENGTH_BASE.length - 1;
		while (LENGTH_BASE[code] > length)
			code--;
		return code;
	}

	private static int distanceCode(int distance) {
		int code = DIST_BASE.length - 1;
		while (DIST_BASE[code] > distance)
			code--;
		return code;
	}

	private static int extraBits(int lengthSymbol) {
		return lengthSymbol == 16 ? 2 : lengthSymbol == 17 ? 3 : lengthSymbol == 18 ? 7 : 0;
	}

	/**
	 * Code lengths of a Huffman code for these frequencies, none longer than limit: the tree is built
	 * again from flattened frequencies until it fits. At least two symbols get a code.
	 */
	private static byte[] codeLengths(short[] freq, int limit) throws CodedException {
		short[] weights = freq.clone();
		int used = 0;
		for (short w : weights)
			if (w != 0)
				used++;
		for (int i = 0; used < 2; i++)
			if (weights[i] == 0) {
				weights[i] = 1;
				used++;
			}
		byte[] lengths = new byte[weights.length];
		while (true) {
			HuffmanHeap heap = new HuffmanHeap(weights, weights.length);
			while (heap.size > 1)
				heap.insert(new HuffmanNode(heap.extractMin(), heap.extractMin()));
			heap.extractMin().writeCodes(lengths, 0);
			int longest = 0;
			for (byte l : lengths)
				longest = Math.max(longest, l);
			if (longest <= limit)
				return lengths;
			for (int i = 0; i < weights.length; i++)
				weights[i] = (short) ((weights[i] + 1) / 2);
		}
	}

	/** The canonical codes (RFC 1951 3.2.2) of these code lengths, bit-reversed for sending. */
	private static int[] codes(byte[] lengths) {
		int[] lengthCount = new int[16];
		for (byte l : lengths)
			if (l > 0)
				lengthCount[l]++;
		int[] next = new int[16];
		int code = 0;
		for (int bits = 1; bits < 16; bits++) {
			code = (code + lengthCount[bits - 1]) << 1;
			next[bits] = code;
		}
		int[] codes = new int[lengths.length];
		for (int i = 0; i < lengths.length; i++)
			if (lengths[i] > 0)
				codes[i] = bitReverse(next[lengths[i]]++ << (16 - lengths[i]));
		return codes;
	}

	/**
	 * The code-length sequence in the symbols 0..18 of the dynamic header (symbol | repeat << 5),
	 * counting each symbol in freq.
	 */
	private static int[] runLengths(byte[] lengths, short[] freq) {
		int[] runs = new int[lengths.length];
		int n = 0;
		for (int i = 0; i < lengths.length;) {
			int length = lengths[i];
			int run = 1;
			while (i + run < lengths.length && lengths[i + run] == length)
				run++;
			if (length == 0 && run >= 3) {
				run = Math.min(run, 138);
				runs[n++] = run >= 11 ? 18 | (run - 11) << 5 : 17 | (run - 3) << 5;
				i += run;
			} else if (length != 0 && run >= 4) {
				run = Math.min(run - 1, 6);
				runs[n++] = length;
				runs[n++] = 16 | (run - 3) << 5;
				i += 1 + run;
			} else {
				runs[n++] = length;
				i++;
			}
		}
		runs = Arrays.copyOf(runs, n);
		for (int run : runs)
			freq[run & 31]++;
		return runs;
	}
}
