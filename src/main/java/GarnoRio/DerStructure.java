package GarnoRio;

/**
 * An OpenPGP signature subpacket: its type (tag), critical flag and value bytes. A subclass writes its fields into the value
 * in encodeContents and reads them back in decodeContents, through a cursor over the value; toString gives a text form in out.
 */
abstract class DerStructure {
	protected int tag;
	protected boolean critical;
	protected TextBuffer out = new TextBuffer();
	private byte[] value = new byte[0];
	private int pos;
	private boolean decoded;

	public void setTag(int tag) {
		setTag(tag, false);
	}

	public void setTag(int tag, boolean critical) {
		this.tag = tag;
		this.critical = critical;
	}

	public byte[] getValue() {
		return value;
	}

	public int getValueLength() {
		return value.length;
	}

	public void setValue(byte[] data, int length) {
		value = ByteMemory.copyRange(data, 0, length);
		decoded = false;
	}

	/** Writes the subclass's fields into the value. */
	public void encode() throws CipherException {
		ByteArrayBuffer ds = new ByteArrayBuffer();
		encodeContents(ds);
		value = ds.getBytes();
		decoded = true;
	}

	/** Reads the value into the subclass's fields from its start. */
	public void decode() throws CipherException {
		pos = 0;
		decodeContents();
		decoded = true;
	}

	protected void ensureDecoded() throws CipherException {
		if (!decoded)
			decode();
	}

	protected void encodeContents(ByteArrayBuffer ds) throws CipherException {
		ds.append(value);
	}

	protected void decodeContents() throws CipherException {
	}

	/** The next n bytes of the value as a big-endian unsigned number. */
	protected int readInteger(int n) throws CipherException {
		if (pos + n > value.length)
			throw new CipherException(105, Asn1Names.errorMessage(105));
		int v = 0;
		for (int i = 0; i < n; i++)
			v = (v << 8) | (value[pos++] & 0xFF);
		return v;
	}

	/** Appends the next n bytes of the value (the rest for -1) to buffer. */
	protected void readInto(TextBuffer buffer, int n) throws CipherException {
		if (n < 0)
			n = value.length - pos;
		if (pos + n > value.length)
			throw new CipherException(105, Asn1Names.errorMessage(105));
		buffer.append(value, pos, n);
		pos += n;
	}

	protected void writeInteger(TextBuffer ds, int v, int n) {
		for (int i = n - 1; i >= 0; i--)
			ds.append((byte) (v >>> (8 * i)));
	}

	/** Writes an OpenPGP time: the seconds since 1970 of utc (milliseconds), in four bytes. */
	protected void writeTime(TextBuffer ds, long utc) {
		writeInteger(ds, (int) (utc / 1000), 4);
	}

	/** Whether the value holds a time. */
	protected boolean hasLongValue() {
		return value.length == 4;
	}

	/** The time the value holds, in milliseconds since 1970. */
	protected long getLongValue() throws CipherException {
		pos = 0;
		return (readInteger(4) & 0xFFFFFFFFL) * 1000;
	}

	@Override
	public String toString() {
		out.clear();
		out.append("Subpacket type: ");
		out.append(tag);
		if (critical)
			out.append(" (critical)");
		return out.getText();
	}
}
