package GarnoRio;

import java.nio.charset.Charset;

/**
 * A TDS collation: its name and its five wire bytes (LCID and flags, then the sort id) held in a long, first byte
 * highest. Non-Unicode text is encoded and decoded with the code page of the LCID.
 */
class Collation {
	private final String name;
	private final long info;

	Collation(String name, long info) {
		this.name = name;
		this.info = info;
	}

	public String getName() {
		return name;
	}

	/** The five wire bytes. */
	public byte[] getBytes() {
		byte[] b = new byte[5];
		for (int i = 0; i < 5; i++)
			b[i] = (byte)(info >> (8 * (4 - i)));
		return b;
	}

	private Charset charset() {
		byte[] b = getBytes();
		int lcid = (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0x0f) << 16;
		Charset c = CodePageCharsets.getCharsetForLcid(lcid);
		return c != null ? c : CodePageCharsets.ASCII;
	}

	public byte[] encode(String text) {
		return text.getBytes(charset());
	}

	public String decode(byte[] data, int offset, int length) {
		return new String(data, offset, length, charset());
	}
}
