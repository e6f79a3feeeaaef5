package GarnoRio;

/** The base of an S/MIME message pipeline: its lock, and the data a decryptor hands on enters writeDecrypt. */
abstract class AbstractMessage implements ProcessingListener {

	protected final Object lock;

	AbstractMessage(Object lock) {
		this.lock = lock == null ? this : lock;
	}

	public abstract void writeDecrypt(byte[] data, int offset, int length);

	public void onData(byte[] data, int offset, int length) {
		this.writeDecrypt(data, offset, length);
	}

	/** Lets other threads run between the blocks of a long message. */
	protected void processEvents(int timeout) {
		Thread.yield();
	}

	protected void finishMessage() {
	}
}
