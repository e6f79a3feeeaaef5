package GarnoRio;

/** The base of the certificate class: shared constants, and clone support. */
class CoreObject implements Cloneable {
	protected static final byte[] EMPTY_BYTES = new byte[0];
	protected static final char[] EMPTY_CHARS = new char[0];
}
