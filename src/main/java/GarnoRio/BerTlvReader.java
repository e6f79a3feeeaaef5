/*
 * Reads and writes one BER tag-length-value element whose content is kept as raw bytes in content.
 * Decoding is incremental: parseHeader reads the tag and length, decodeContent copies the content
 * once all of it is in the buffer, and skipEoc marks the element finished. headerParsed and
 * finished persist between calls, so a short buffer can be retried with more data from the
 * returned offset. The expected tag comes from tagNo, which prefers tag over tagNumber. Every
 * encode and write overload funnels through emit into a Buffer, and every read overload through
 * absorb; after each decode the complete, decoded, valid and parsed flags mirror finished.
 */
package GarnoRio;

class BerTlvReader {

	/**
	 * Expected tag for checkTagMatch and writeTo; writeTo and decodeAt overwrite it from tagNo
	 * before use.
	 */
	int tagNumber = 5;
	byte[] content = new byte[0];
	boolean validateTag = true;
	boolean complete = true;

	/**
	 * Header state filled by parseHeader: headerLength counts the tag byte, the length byte and
	 * any long-form length bytes, tagByte is the tag as read, and length is the definite content
	 * length in bytes.
	 */
	int headerLength = 0;
	int tagByte = 0;
	int length = 0;
	boolean indefiniteLength = false;
	/**
	 * Once headerParsed is true later calls go straight to the content; while finished is true
	 * decodeAt consumes nothing.
	 */
	boolean headerParsed = false;
	boolean finished = false;

	/* The other spellings of the tag and of the finished flag that the element classes use. */
	int tag = -1;
	boolean decoded = false;
	boolean valid = false;
	boolean parsed = false;
	boolean present = true;
	boolean optional = false;

	public void setTagNumber(int tn) {
		this.tagNumber = tn;
	}

	public void setValidateTag(boolean validate) {
		this.validateTag = validate;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public void writeTo(Buffer wa) throws CodedException2 {
		// Resolving first lets a value set through setTag or the tag field win over tagNumber.
		this.tagNumber = this.tagNo();
		wa.writeTagged(this.content, this.tagNumber);
	}

	public void decode(byte[] b) throws CodedException2 {
		this.decode(b, 0);
		// Throws 447 when b held less than the whole element, for example only the header or
		// truncated content.
		if (!this.finished) {
			throw new CodedException2(447, "No more data.");
		}
	}

	public int decodeAt(byte[] b, int offset) throws CodedException2 {
		int decodeOffset;

		this.tagNumber = this.tagNo();
		if (!this.finished) {
			// Clearing these means the decode wrapper can only see them true if something set them
			// during this call, such as an onContentDone override.
			this.complete = this.decoded = this.valid = this.parsed = false;
		}
		// An already finished element returns the offset unchanged, so repeated calls are
		// harmless.
		if (this.finished) {
			return offset;
		}

		if (!this.headerParsed) {
			decodeOffset = this.parseHeader(b, offset);

			if (!this.headerParsed) {
				//header incomplete or end marker reached
				return decodeOffset;
			}
			offset = decodeOffset;


			// The tag is only checked for elements with content; a zero-length element such as 05
			// 00 finishes at once with any tag, leaving content as it was.
			if (this.indefiniteLength || this.length != 0) {
				if (this.validateTag) {
					this.checkTagMatch();
				}
			}
			else {
				//0 length empty field
				this.finished = true;
				return offset;
			}
		}

		// For a definite length this returns the header end unchanged if the content is not all
		// present; since headerParsed stays true, the next call must pass that offset.
		decodeOffset = this.decodeContent(b, offset);

		// onContentDone is a hook that runs only once the content is complete; it is empty here.
		if (this.finished) {
			this.onContentDone();
		}

		return decodeOffset;
	}

	protected int decodeContent(byte[] b, int offset) {

		// Only definite lengths decode: an indefinite-length header parses, but its content throws
		// 702.
		if (this.indefiniteLength) {
			throw new CodedException2(702, "Not implemented.");
		}
		else {

			// Example: header 04 03 at offset 0 in a 5-byte buffer gives 2 + 3 = 5 <= 5, so bytes
			// 2 to 4 become content and 5 is returned; in a 4-byte buffer 2 is returned.
			if (this.headerParsed && offset + this.length <= b.length) {
				this.content = ByteUtil.copyRange(b, offset, this.length);
				offset += this.length;
				this.finished = true;
				return this.skipEoc(b, offset);
			}

		}

		return offset;
	}

	protected void onContentDone() {

	}

	public int parseHeader(byte[] b, int offset) {

		int workingOffset = offset;

		// With fewer than two bytes nothing is changed and the same offset comes back, so the call
		// can be retried with more data.
		if (b.length - workingOffset < 2) {
			return offset;
		}

		this.tagByte = this.readByte(b, workingOffset++);
		int headerBytes = 1;

		// All five low bits set marks a multi-byte tag number, which this reader rejects with 305.
		if ((this.tagByte & 0x1F) == 0x1F) {
			throw new CodedException2(305, "Unsupported version.");
		}

		int lenByte = this.readByte(b, workingOffset++);

		headerBytes++;

		// A tag byte and a length byte that are each 0x00 or 0x20 count as the end-of-contents
		// marker; the offset moves past both and headerParsed stays false.
		this.finished = (this.tagByte & (~0x20)) == 0
				&& (lenByte & (~0x20)) == 0;

		if (this.finished) {
			return workingOffset;
		}

		if ((lenByte & 0x80) > 0) {
			//multi-byte length
			byte clen = (byte) (lenByte & 0x7F);
			// A length byte of exactly 0x80 means indefinite length; headerLength is not recorded
			// in that case.
			indefiniteLength = clen == 0;

			if (this.indefiniteLength) {
				this.headerParsed = true;
				return workingOffset;
			}

			// More than four length bytes could overflow the int length, so they are rejected with
			// 446.
			if (clen > 4) {
				throw new CodedException2(446, "Error decoding.");
			}

			this.length = 0;
			if (workingOffset + clen > b.length) {
				//not enough data
				//return original offset value
				//to retry this later
				return workingOffset - 2;
			}

			// Length bytes are big-endian: 82 01 00 gives length 256 and headerLength 4.
			for (int x = 0; x < clen; x++) {
				this.length = (this.length << 8) | this.readByte(b, workingOffset++);
				headerBytes++;
			}
		}
		else {
			//single byte length
			this.length = lenByte;
		}

		this.headerParsed = true;
		this.headerLength = headerBytes;

		return workingOffset;
	}

	protected int readByte(byte[] b, int offset) {
		// Java bytes are signed, so the mask maps 0x82 to 130 rather than -126.
		return ((int) b[offset]) & 255;
	}

	public byte[] getBytes() {
		// Encodes through writeTo into a fresh Buffer and returns its data.
		return this.buildValue().data;
	}

	public ByteValue buildValue() throws CodedException2 {
		Buffer writer = new Buffer();
		this.writeTo(writer);
		return writer.toValue();
	}

	protected void checkTagMatch() throws CodedException2 {
		// The comparison ignores bit 0x20 (constructed), so a parsed 0x30 matches an expected
		// 0x10.
		if ((this.tagByte & (~0x20)) != (this.tagNumber & (~0x20))) {
			throw new CodedException2(222, "ASN type mismatch. Expected: " + this.tagNumber + " Found: " + this.tagByte);
		}
	}

	public void resetTag() {
		// Adopts the tag just read; tagNo still returns tag instead whenever tag is 0 or more.
		this.tagNumber = this.tagByte;
	}

	public int skipEoc(byte[] b, int offset) {

		int workingOffset = offset;

		if (this.indefiniteLength) {
			//closing 00 00
			if (workingOffset + 1 >= b.length) {
				// With fewer than two bytes left, finished stays unset so the marker can be read
				// on a later call.
				return workingOffset;
			}
			// Any non-zero byte where the 00 00 marker belongs throws 446.
			if (this.readByte(b, workingOffset) != 0 || this.readByte(b, workingOffset + 1) != 0) {
				throw new CodedException2(446, "Error decoding.");
			}
			workingOffset += 2;
		}

		// Definite-length elements need no marker and finish here.
		this.finished = true;

		return workingOffset;
	}

	/* The tag the element classes set under another spelling (tag, typeTag, st ...), or tagNumber. */
	int tagAlias() {
		return this.tag;
	}

	int tagNo() {
		int t = this.tagAlias();
		// A negative tag means unset, so the default -1 falls back to tagNumber.
		return t >= 0 ? t : this.tagNumber;
	}

	public void setTag(int t) {
		// Setting both makes tagNo return t whichever of the two it reads.
		this.tagNumber = t;
		this.tag = t;
	}

	/* Decodes the whole element at offset; parse and decodeFrom are the same call. */
	public int decode(byte[] b, int offset) {
		int next = this.decodeAt(b, offset);
		// Any of the four flags counts as finished; all four are then set to the final finished
		// value.
		if (this.complete || this.decoded || this.valid || this.parsed) {
			this.finished = true;
		}
		this.complete = this.decoded = this.valid = this.parsed = this.finished;
		return next;
	}

	public int parse(byte[] b, int offset) {
		return this.decode(b, offset);
	}

	public int decodeFrom(byte[] b, int offset) {
		return this.decode(b, offset);
	}

	/**
	 * finishDecode through endOffset each delegate to skipEoc, and byteAt, peekByte, readTag and
	 * peekTag each delegate to readByte.
	 */
	protected int finishDecode(byte[] b, int offset) {
		return this.skipEoc(b, offset);
	}

	protected int decodeRemaining(byte[] b, int offset) {
		return this.skipEoc(b, offset);
	}

	protected int decodeContents(byte[] b, int offset) {
		return this.skipEoc(b, offset);
	}

	protected int decodeRest(byte[] b, int offset) {
		return this.skipEoc(b, offset);
	}

	protected int completeParse(byte[] b, int offset) {
		return this.skipEoc(b, offset);
	}

	protected int endOffset(byte[] b, int offset) {
		return this.skipEoc(b, offset);
	}

	protected int byteAt(byte[] b, int offset) {
		return this.readByte(b, offset);
	}

	protected int peekByte(byte[] b, int offset) {
		return this.readByte(b, offset);
	}

	protected int readTag(byte[] b, int offset) {
		return this.readByte(b, offset);
	}

	protected int peekTag(byte[] b, int offset) {
		return this.readByte(b, offset);
	}

	/**
	 * present defaults to true and optional to false; this class only stores them.
	 */
	public boolean isPresent() {
		return this.present;
	}

	public void setPresent(boolean present) {
		this.present = present;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public byte[] getEncoded() {
		return this.getBytes();
	}

	public byte[] encode() {
		return this.getBytes();
	}

	/* Encodes into any writer: each element family overrides this with the spelling its classes override. */
	void emit(BerStream w) {
		// A Buffer is written to directly; any other writer gets a temporary Buffer whose encoding
		// is passed on through writeSegment.
		Buffer b = w instanceof Buffer ? (Buffer) w : new Buffer();
		this.writeTo(b);
		if (b != w) {
			w.writeSegment(b.buildEncoding());
		}
	}

	/* Decodes from a DerBuffer reader's position. */
	void absorb(DerBuffer d) {
		// pos advances to the returned offset, so an incomplete element moves it past the header
		// at most.
		d.pos = this.decode(d.data, d.pos);
	}

	/**
	 * All the encode, encodeTo, write, writeTo and writeFields overloads below route through emit.
	 */
	public void encode(AttributeWriter w) {
		this.emit(w);
	}

	public void encodeTo(AttributeWriter w) {
		this.emit(w);
	}

	public void encode(Buffer w) {
		this.emit(w);
	}

	public void encode(BerStream w) {
		this.emit(w);
	}

	public void encodeTo(BerStream w) {
		this.emit(w);
	}

	public void encode(DerBuffer w) {
		this.emit(w);
	}

	public void write(DerBuffer w) {
		this.emit(w);
	}

	public void writeTo(DerBuffer w) {
		this.emit(w);
	}

	public void writeFields(DerBuffer w) {
		this.emit(w);
	}

	/**
	 * The decode, read, readFrom, readFields and process overloads all route through absorb.
	 */
	public void decode(DerBuffer d) {
		this.absorb(d);
	}

	public void read(DerBuffer d) {
		this.absorb(d);
	}

	public void readFrom(DerBuffer d) {
		this.absorb(d);
	}

	public void readFields(DerBuffer d) {
		this.absorb(d);
	}

	public void process(DerBuffer d) {
		this.absorb(d);
	}

}
