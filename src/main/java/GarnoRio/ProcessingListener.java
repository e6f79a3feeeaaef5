package GarnoRio;

/** Takes the data a CMS stage (decryption, decompression) produces. */
interface ProcessingListener {
	void onData(byte[] data, int offset, int length);
}
