package GarnoRio;

/** The callback of a transfer that reports progress by chunk (ProgressListener4 implements it). */
interface ProgressCallback {
	void onProgress(byte[] data, String name, long offset, int length);
}
