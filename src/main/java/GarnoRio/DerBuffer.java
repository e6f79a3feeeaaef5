package GarnoRio;

/**
 * The DER reader and writer of the DerBuffer element classes: BerStream under their names. A child reader
 * (openChild and its spellings) holds the next whole element, header included, and the parent moves past it.
 */
class DerBuffer extends BerStream {

	DerBuffer() {
		super();
	}

	DerBuffer(byte[] data) {
		super(data);
	}

	/* Writer side: the built element is getBuffer() from getOffset() for getLength() bytes. */
	byte[] getBuffer() throws CryptoException2 {
		return this.toBytes();
	}

	byte[] getData() throws CryptoException2 {
		return this.toBytes();
	}

	int getOffset() {
		return 0;
	}

	int getStart() {
		return 0;
	}

	int getLength() throws CryptoException2 {
		return this.toBytes().length;
	}

	int getEnd() throws CryptoException2 {
		return this.toBytes().length;
	}

	int getFlags() {
		return 0;
	}

	int getCapacity() {
		return 0;
	}

	int getCount() {
		return 0;
	}

	void append(byte[] b, int offset, int length, int flags) throws CryptoException2 {
		this.writeRaw(ByteMemory.copyRange(b, offset, length));
	}

	void append(int flags, byte[] b, int offset, int length) throws CryptoException2 {
		this.writeRaw(ByteMemory.copyRange(b, offset, length));
	}

	void appendEncoded(byte[] b, int offset, int length, int flags) throws CryptoException2 {
		this.append(b, offset, length, flags);
	}

	void write(byte[] b, int offset, int length, int flags) throws CryptoException2 {
		this.append(b, offset, length, flags);
	}

	void writeRaw(byte[] b, int offset, int length, int flags) throws CryptoException2 {
		this.append(b, offset, length, flags);
	}

	void writeBytes(byte[] b, int tag) throws CryptoException2 {
		this.writeTaggedBytes(b, tag);
	}

	void wrapInTag(int tag) {
		this.setTagNumber(tag);
	}

	/* Reader side. */
	DerBuffer openChild() throws CryptoException2 {
		int start = this.pos;
		this.skipElement();
		DerBuffer child = new DerBuffer(ByteMemory.copyRange(this.data, start, this.pos - start));
		return child;
	}

	DerBuffer openSequence() throws CryptoException2 {
		return this.openChild();
	}

	DerBuffer readChild() throws CryptoException2 {
		return this.openChild();
	}

	DerBuffer readSequence() throws CryptoException2 {
		return this.openChild();
	}

	DerBuffer readContent() throws CryptoException2 {
		return this.openChild();
	}

	DerBuffer readNested() throws CryptoException2 {
		return this.openChild();
	}

	void closeChild() {
	}

	void closeSequence() {
	}

	void endChild() {
	}

	void endSequence() {
	}

	void finish() {
	}

	void close() {
	}

	byte[] readBytes() throws CryptoException2 {
		return this.readValueBytes();
	}

	byte[] readValue() throws CryptoException2 {
		return this.readValueBytes();
	}

	String readOid() throws CryptoException2 {
		return this.readOidString();
	}

	String readString() throws CryptoException2 {
		return ByteMemory.bytesToString(this.readValueBytes());
	}

	int peekTag() throws CryptoException2 {
		return this.pos < this.limit ? this.peekByte() : -1;
	}

	boolean isEmpty() {
		return this.pos >= this.limit;
	}

	/* The simple key-reader spelling: enter a SEQUENCE, skip an element, the tag of the element read last. */
	void enterSequence() throws CryptoException2 {
		this.readHeader();
	}

	void enterOctetString() throws CryptoException2 {
		this.skipElement();
	}

	void skipTag() throws CryptoException2 {
		this.readHeader();
	}

	void skipVersion() throws CryptoException2 {
		this.skipElement();
	}

	void skipInteger() throws CryptoException2 {
		this.skipElement();
	}

	int readTag() {
		return this.tag;
	}
}
