package GarnoRio;

/** The callbacks of a transfer that reports progress by chunk (ProgressListener4 implements it). */
interface ProgressCallback {
	void onProgress(byte[] data, String name, long offset, int length);

	void onNames(String[] names, boolean[] selected);

	void onRecord(String name, int flag1, int flag2, String owner, boolean[] accept);

	void onFlags(int flags, boolean[] accept);

	void onCount(int count);
}
