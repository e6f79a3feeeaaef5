package GarnoRio;

/** Counts the bytes of a transfer, and the furthest offset reached (ProgressListener4 feeds it). */
class ByteCounter {
	long total = 0;
	long end = 0;

	void add(long offset, int length) {
		total += length;
		end = Math.max(end, offset + length);
	}
}
