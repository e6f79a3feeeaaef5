package GarnoRio;

/** A stream cipher (RC4): transform applies it to the bytes in place. */
public abstract class StreamCipher {
	public abstract void transform(byte[] data);
}
