/*
 * Reads and writes BER-encoded data. A reader walks data from pos up to limit: readHeader parses
 * one tag byte and a short, long or indefinite length into tag, length and indefinite, and the
 * read methods then consume the contents that follow. openConstructed and skipEndOfContents pass
 * the position between a parent reader and a child reader over the same array, and seekTo keeps a
 * mark so indexed reads over successive elements do not rescan from the start. A writer, made only
 * by the no-argument constructor, appends tag-length-value encodings to an in-memory buffer, and
 * buildEncoding wraps that buffer in tagNumber when it is nonzero.
 */
package GarnoRio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/*
 * Class BerStream implements a BER decoder/encoder.
 * It extracts Java values from sequential binary data, and can encode Java values into a byte array.
 */
public class BerStream {

	/**
	 * Capacity of the scratch arrays in readOidArray and stringToOid; results are trimmed to the
	 * components actually found.
	 */
	static int MaxObjids = 255;

	/**
	 * Bytes being decoded; compact replaces this array with a copy of one element's contents.
	 */
	protected byte[] data;

	/**
	 * Index of the next byte to read; readByte and peekByte only read below limit.
	 */
	protected int pos;

	/**
	 * Byte offset of the element numbered markIndex, cached by seekTo so forward seeks resume from
	 * there.
	 */
	private int markPos;

	private int markIndex;

	/**
	 * End of the readable region: data.length by default, or the end of a definite-length
	 * element's contents in a child reader.
	 */
	protected int limit;

	/* Current object attributes */
	protected int tag;

	/**
	 * Content length from the last header read; readLength leaves it unchanged for an indefinite
	 * length.
	 */
	protected int length;

	protected boolean indefinite;

	/**
	 * Set from the parent's indefinite flag, so true means this reader covers indefinite-length
	 * contents that end with a two-byte end-of-contents marker.
	 */
	protected boolean constructed;

	/* Signals end of indefinite contents */
	protected boolean endOfContents;

	/**
	 * Tag that buildEncoding wraps around the written bytes; 0 means the bytes are returned
	 * unwrapped.
	 */
	private int tagNumber;

	/**
	 * Write buffer; only the no-argument constructor creates it, so the write methods need a
	 * writer instance.
	 */
	private ByteArrayOutputStream output;

	/**
	 * Reader whose position skipEndOfContents updates when this child reader finishes.
	 */
	protected BerStream parent;

	/**
	 * When false, buildEncoding emits an indefinite-length wrapper even without a pending offset.
	 */
	boolean definiteLength;

	/**
	 * Offset recorded by writeSegment, counted from the start of this writer's buffer; a nonzero
	 * value forces an indefinite-length wrapper in buildEncoding.
	 */
	int pendingOffset;

	/**
	 * Child reader over the parent's array, used by openConstructed, which sets pos and limit
	 * after construction.
	 */
	BerStream(byte[] data, int tagNumber, BerStream parent) {
		this.data = data;
		this.pos = 0;
		this.markPos = 0;
		this.markIndex = 0;
		this.tagNumber = tagNumber;
		this.output = null;
		this.definiteLength = true;
		this.pendingOffset = 0;
		this.constructed = parent.indefinite;
		this.limit = data.length;
		this.tag = 0;
		this.length = 0;
		this.indefinite = false;
		this.endOfContents = false;
		this.parent = parent;
	}

	BerStream(byte[] data, int tagNumber) {
		this.data = data;
		this.pos = 0;
		this.markPos = 0;
		this.markIndex = 0;
		this.tagNumber = tagNumber;
		this.output = null;
		this.definiteLength = true;
		this.pendingOffset = 0;
		this.limit = data.length;
		this.tag = 0;
		this.length = 0;
		this.indefinite = false;
		this.constructed = false;
		this.endOfContents = false;
		this.parent = null;
	}

	BerStream(byte[] data) {
		this.data = data;
		this.pos = 0;
		this.markPos = 0;
		this.markIndex = 0;
		this.tagNumber = 0;
		this.output = null;
		this.definiteLength = true;
		this.pendingOffset = 0;
		this.limit = data.length;
		this.tag = 0;
		this.length = 0;
		this.indefinite = false;
		this.constructed = false;
		this.endOfContents = false;
		this.parent = null;
	}

	int getTag() {
		return this.tag;
	}

	/**
	 * True when hasNextElement finds no further element; the position is not moved.
	 */
	boolean isAtEnd() throws CryptoException2 {
		return !this.hasNextElement();
	}

	/**
	 * Peeks at the next header and restores pos, length and tag afterwards, so the call can be
	 * repeated before a read; indefinite, constructed and endOfContents are not restored.
	 */
	protected boolean hasNextElement() throws CryptoException2 {
		/* Save context */
		int oldPos = this.pos;
		int oldLen = this.length;
		int oldTag = this.tag;
		boolean ret;
		try {
			if (this.pos < this.limit) {
				this.readHeader();
				if (this.endOfContents) {
					/* There must always be 2 zero bytes (end-of-contents) at the end of an indefinite object */
					ret = false;
				}
				else if (this.constructed) {
					// Inside indefinite contents, any header other than the end-of-contents marker
					// counts as a further element without checking its length.
					ret = true;
				}
				else {
					/* Only true if the element's contents fit into the data */
					ret = (this.pos + this.length - 1 < this.data.length);
				}
			}
			else {
				ret = false;
			}
		}
		catch (CryptoException2 e) {
			// Running out of bytes while reading the header (the "No more data." error from
			// readByte) means there is no next element; any other decoding error propagates.
			if (e.getCode() == 447) {
				ret = false;
			}
			else {
				throw e;
			}
		}
		/* Restore context */
		this.pos = oldPos;
		this.length = oldLen;
		this.tag = oldTag;
		return ret;
	}

	/**
	 * Reads the next header and replaces data with a copy of just that element's contents,
	 * resetting pos, limit and the seek mark so later reads start at its first content byte.
	 */
	void compact() throws CryptoException2 {
		this.readHeader();
		int end = this.pos + this.length;
		if (end > this.data.length) {
			throw new CryptoException2(447, "No more data.");
		}
		byte[] newData = new byte[this.length];
		System.arraycopy(this.data, this.pos, newData, 0, this.length);
		this.data = newData;
		this.limit = this.length;
		this.markIndex = 0;
		this.markPos = 0;
		this.pos = 0;
	}

	/**
	 * Joins the components with dots, printing each as an unsigned 32-bit value, e.g. {1, 2, -1}
	 * gives "1.2.4294967295".
	 */
	static String oidToString(int[] oidContents) {
		StringBuffer s = new StringBuffer();
		int length = oidContents.length;
		for (int i = 0; i < length; i++) {
			s.append(oidContents[i] & 0xFFFFFFFFL);
			if (i < length - 1) {
				s.append('.');
			}
		}
		return s.toString();
	}

	/**
	 * Returns an independent reader over a copy of the contents of the element at contentIndex,
	 * tagged with that element's tag.
	 */
	BerStream getSubReader(int contentIndex) throws CryptoException2 {
		return new BerStream(this.readContentBytes(contentIndex), this.tag);
	}

	/**
	 * Decodes a two's-complement integer into an int; contents longer than 4 bytes are accepted
	 * only if the extra leading bytes are zero.
	 */
	int readInteger() throws CryptoException2 {
		this.readHeader();
		if (this.length > 4) {
			for (int i = 0; i < this.length - 4; i++) {
				if (this.readByte() != 0) {
					throw new CryptoException2(446, "Error decoding.");
				}
			}
		}
		// The sign comes from the first remaining content byte, e.g. contents FF 7F start from -1,
		// then (-1 << 8) | 0xFF = -1, then (-1 << 8) | 0x7F = -129.
		int result = (this.peekByte() & 0x80) != 0 ? -1 : 0;
		for (int i = 0; i < Math.min(this.length, 4); i++) {
			result = (result << 8) | (this.readByte());
		}
		return result;
	}

	/**
	 * Seeks to the element numbered contentIndex among this reader's elements and returns its
	 * contents.
	 */
	byte[] readContentBytes(int contentIndex) throws CryptoException2 {
		this.seekTo(contentIndex);
		return this.readValueBytes();
	}

	/**
	 * Reads the header of a constructed element and returns a child reader positioned at its
	 * contents; this reader's pos stays at the start of the contents until the child's
	 * skipEndOfContents copies its position back.
	 */
	protected BerStream openConstructed() throws CryptoException2 {
		this.readHeader();
		Object old = null;
		BerStream reader = new BerStream(this.data, this.tag, this);
		reader.pos = this.pos;
		// For an indefinite length the child keeps limit at data.length and finds the end through
		// the end-of-contents marker.
		if (!this.indefinite) {
			reader.limit = this.pos + this.length;
		}
		return reader;
	}

	/**
	 * Finishes a child reader: it must have no further element, the end-of-contents marker is
	 * stepped over when the contents are indefinite, and the parent resumes after this element.
	 */
	protected void skipEndOfContents() throws CryptoException2 {
		if (!this.isAtEnd()) {
			throw new CryptoException2(446, "Error decoding.");
		}
		if (this.constructed) {
			/* Skip end-of-contents marker */
			this.pos += 2;
		}
		if (this.parent != null) {
			this.parent.pos = this.pos;
		}
	}

	/**
	 * Returns the contents of the next element; for an indefinite length it reads each nested
	 * element's contents in turn and concatenates them.
	 */
	byte[] readValueBytes() throws CryptoException2 {
		this.readHeader();
		byte[] value;
		if (!this.indefinite) {
			int end = this.pos + this.length;
			if (end > this.data.length) {
				throw new CryptoException2(447, "No more data.");
			}
			value = new byte[this.length];
			System.arraycopy(this.data, this.pos, value, 0, this.length);
			this.pos += this.length;
		}
		else if ((this.tag | 32) != 0) {
			/* Step back over the header so the constructed reader reads it again */
			this.pos -= 2;
			BerStream r = this.openConstructed();
			BoundedBuffer buf = new BoundedBuffer();
			// Each inner chunk may itself be indefinite, so the recursion gathers nested segments
			// at any depth.
			while (!r.isAtEnd()) {
				buf.append(r.readValueBytes());
			}
			// Moves past the end-of-contents marker and advances this reader to just after the
			// whole element.
			r.skipEndOfContents();
			value = buf.toByteArray();
		}
		else {
			throw new CryptoException2(446, "Error decoding.");
		}
		return value;
	}

	String readOidString() throws CryptoException2 {
		return oidToString(this.readOidArray());
	}

	/**
	 * Decodes an OBJECT IDENTIFIER into its components; each subidentifier is base-128 with the
	 * high bit set on every octet but the last.
	 */
	int[] readOidArray() throws CryptoException2 {
		// Slot 0 is left free because the first encoded subidentifier is later split into two
		// components.
		int i = 1;
		int[] objid = new int[BerStream.MaxObjids];
		int bt;
		int llen;
		this.readHeader();
		/* Check the OID length */
		if (this.length == 0) {
			throw new CryptoException2(446, "Error decoding.");
		}
		llen = this.length;
		while (llen > 0) {
			int objo = 0;
			do {
				bt = this.readByte();
				// Rejects a value that would lose bits on the next 7-bit shift, which keeps each
				// subidentifier within 32 bits.
				if ((objo & 0xFE000000) != 0) {
					throw new CryptoException2(446, "Error decoding: subidentifier too loong.");
				}

				objo = (objo << 7) + (bt & (~0x80));

				llen -= 1;
			}
			while ((bt & 0x80) != 0);
			/*
			 * If we've reached this point, we've got length of octets enough for one sub-oid
			 */
			if (i == BerStream.MaxObjids) {
				throw new CryptoException2(446, "Error decoding: MaxObjID value (" + BerStream.MaxObjids
						+ ") has been reached.");
			}
			objid[i++] = objo;
		}
		/* We have to make an object identifier of correct length... */
		int[] oid_fin = new int[i];
		System.arraycopy(objid, 0, oid_fin, 0, i);
		/* Split the first subidentifier into the first two components */
		int v = oid_fin[1];
		/* First component = OID[0]*40+OID[1] */
		oid_fin[0] = (int) (v / 40);
		// Example: contents 2A 86 48 decode to 42 and (6 << 7) + 0x48 = 840, and splitting 42
		// gives 42 / 40 = 1 and 42 % 40 = 2, so the result is {1, 2, 840}.
		oid_fin[1] = (int) (v % 40);
		return oid_fin;
	}

	/**
	 * Consumes a NULL element, which must have zero-length contents.
	 */
	void readNull() throws CryptoException2 {
		this.readHeader();
		if (this.length != 0) {
			throw new CryptoException2(446, "Error decoding: malformed NULL.");
		}
	}

	/**
	 * Only single-byte tags are decoded; a tag whose low five bits are all set, meaning a
	 * multi-byte tag number, is refused.
	 */
	void readHeader() throws CryptoException2 {
		this.tag = this.readByte();
		if ((this.tag & 0x1F) == 0x1F) {
			throw new CryptoException2(305, "Unsupported version.");
		}
		this.readLength();
	}

	/**
	 * Short form: a byte below 0x80 is the length itself. Long form: 0x80 | n is followed by n
	 * big-endian length bytes, n at most 4, e.g. 82 01 2C gives 300. A bare 0x80 marks an
	 * indefinite length.
	 */
	void readLength() throws CryptoException2 {
		this.indefinite = false;
		int val = this.readByte();
		// Flags the end-of-contents marker, two zero bytes; the comparison ignores bit 0x20 in
		// both bytes, so 0x20 is also accepted in either position.
		this.endOfContents = ((this.tag & (~32)) == 0 && (val & (~32)) == 0);
		if (!this.endOfContents) {
			int cnt;
			if ((val & 0x80) > 0) /* indefinite or long form */
			{
				cnt = (byte) (val & (~0x80));
				this.indefinite = (cnt == 0);
				if (!this.indefinite) {
					if (cnt > 4) {
						throw new CryptoException2(446, "Error decoding.");
					}
				}
				else {
					// Indefinite length: no length bytes follow and length keeps its earlier
					// value.
					return;
				}
				this.length = 0;
				for (int i = 0; i < cnt; i++) {
					this.length = (this.length << 8) | ((int) this.readByte());
				}
			}
			else {
				/* one octet length */
				this.length = val;
			}
		}
	}

	/**
	 * Returns the next byte as 0-255 without advancing; reading at or past limit throws the "No
	 * more data." error.
	 */
	protected int peekByte() throws CryptoException2 {
		if (this.pos < this.limit) {
			return this.data[this.pos] & 0xFF;
		}
		else {
			throw new CryptoException2(447, "No more data.");
		}
	}

	int getPosition() {
		return this.pos;
	}

	int readByte() throws CryptoException2 {
		if (this.pos < this.limit) {
			return this.data[this.pos++] & 0xFF;
		}
		else {
			throw new CryptoException2(447, "No more data.");
		}
	}

	/**
	 * Moves pos to the start of the element numbered contentIndex by skipping headers and
	 * contents; a backward seek restarts from offset 0, a forward one resumes from the cached
	 * mark.
	 */
	void seekTo(int contentIndex) throws CryptoException2 {
		if (contentIndex < this.markIndex) {
			this.markPos = 0;
			this.markIndex = 0;
		}
		this.pos = this.markPos;
		for (; this.markIndex < contentIndex; this.markIndex++) {
			this.readHeader();
			this.pos += this.length;
		}
		this.markPos = this.pos;
	}

	/**
	 * Writer constructor: an empty read side and a fresh output buffer.
	 */
	BerStream() {
		this.data = ByteMemory.EMPTY;
		this.pos = 0;
		this.markPos = 0;
		this.markIndex = 0;
		this.tagNumber = 0;
		this.output = new ByteArrayOutputStream();
		this.definiteLength = true;
		this.pendingOffset = 0;
		this.limit = 0;
		this.tag = 0;
		this.length = 0;
		this.indefinite = false;
		this.constructed = false;
		this.endOfContents = false;
		this.parent = null;
	}

	/**
	 * Extracts every run of digits as one component, treating any other characters as separators,
	 * so "1.2.840" and " 1 - 2x840" both give {1, 2, 840}; more than MaxObjids numbers overrun the
	 * scratch array with an ArrayIndexOutOfBoundsException.
	 */
	static int[] stringToOid(String s) {
		int[] content = new int[MaxObjids];
		int contentLen = 0;
		int charPos = 0;
		int length = s.length();
		while (charPos < length) {
			while (charPos < length && !Character.isDigit(s.charAt(charPos))) {
				charPos++;
			}
			int start = charPos;
			while (charPos < length && Character.isDigit(s.charAt(charPos))) {
				charPos++;
			}
			if (start != charPos) {
				// Parsed as long and then narrowed, so numbers above the int range keep only their
				// low 32 bits.
				content[contentLen++] = (int) Long.parseLong(s.substring(start, charPos));
			}
		}
		int[] c = new int[contentLen];
		System.arraycopy(content, 0, c, 0, contentLen);
		return c;
	}

	void setTagNumber(int tagNumber) {
		this.tagNumber = tagNumber;
	}

	/**
	 * Appends an already-built encoding; a positive offset in it is rebased onto this buffer by
	 * adding the bytes already written.
	 */
	void writeSegment(EncodedPart seg) throws CryptoException2 {
		if (seg.offset > 0) {
			this.pendingOffset = seg.offset + this.output.size();
		}
		try {
			this.output.write(seg.bytes);
		}
		catch (IOException ex) {
			throw new CryptoException2(ex);
		}
	}

	/**
	 * Appends bytes as they are, with no tag or length.
	 */
	void writeRaw(byte[] b) throws CryptoException2 {
		try {
			this.output.write(b);
		}
		catch (IOException ex) {
			throw new CryptoException2(ex);
		}
	}

	/**
	 * Universal tag 10 is ENUMERATED.
	 */
	void writeEnumerated(int value) throws CryptoException2 {
		this.writeTagged(value, 10);
	}

	/**
	 * Writes an OBJECT IDENTIFIER (universal tag 6) from its dotted string; fmt is not read.
	 */
	void writeOid(String s, int fmt) throws CryptoException2 {
		this.writeOidContent(BerStream.stringToOid(s), 6);
	}

	/**
	 * 0x30 is the constructed SEQUENCE tag, applied by buildEncoding around everything written so
	 * far.
	 */
	void setSequenceTag() throws CryptoException2 {
		this.tagNumber = 48;
	}

	/**
	 * Writes val as a minimal big-endian two's-complement value, e.g. 128 becomes 00 80, 127
	 * becomes 7F and -1 becomes FF.
	 */
	void writeTagged(int val, int tag) throws CryptoException2 {
		/* Remove unused leading bytes */
		int mask = 0xFF800000;
		int size = 4;
		// Drops a leading byte while the top nine bits are all 0 or all 1, since the next byte's
		// high bit already carries the sign; at least one byte is always kept.
		while ((((val & mask) == 0) || ((val & mask) == (mask))) && size > 1) {
			val <<= 8;
			size--;
		}
		/*
		 * Output the data
		 */
		try {
			/* Tag and length */
			BerStream.writeTagAndLength(this.output, tag, size);
			// Emits the remaining bytes from the top of val, shifting each next byte into place.
			mask = 0xFF000000;
			while (size > 0) {
				/* Content octets */
				byte b = (byte) ((val & mask) >>> 24);
				this.output.write(b);
				val <<= 8;
				size--;
			}
		}
		catch (IOException ex) {
			throw new CryptoException2(ex);
		}
	}

	/**
	 * Writes tag, definite length and the bytes unchanged; null is refused with an encoding error.
	 */
	void writeTaggedBytes(byte[] bytes, int tag) throws CryptoException2 {
		if (bytes == null) {
			throw new CryptoException2(445, "Error encoding.");
		}
		try {
			BerStream.writeTagAndLength(this.output, tag, bytes.length);
			this.output.write(bytes);
		}
		catch (IOException ex) {
			throw new CryptoException2(ex);
		}
	}

	void writeOctetString(byte[] bytes) throws CryptoException2 {
		this.writeTaggedBytes(bytes, 4);
	}

	/**
	 * Prepends 0x00 when a multi-byte value starts with its high bit set, so it stays positive,
	 * e.g. 80 01 is written as length 3 and 00 80 01; a single byte is written as given.
	 */
	void writeIntegerBytes(byte[] bytes, int tag) throws CryptoException2 {
		if (bytes == null) {
			throw new CryptoException2(445, "Error encoding.");
		}
		boolean padding = bytes.length > 1 && (bytes[0] & 0xFF) >= 128;
		try {
			BerStream.writeTagAndLength(this.output, tag, bytes.length + (padding ? 1 : 0));
			if (padding) {
				this.output.write(0);
			}
			this.output.write(bytes);
		}
		catch (IOException ex) {
			throw new CryptoException2(ex);
		}
	}

	void writePrimitive(byte[] b, int tag) throws CryptoException2 {
		// The first byte is compared as a signed byte, so only values 8 to 127 are refused; empty
		// or null input is refused too.
		if (b == null || b.length == 0 || b[0] > 7) {
			throw new CryptoException2(445, "Error encoding.");
		}
		this.writeTaggedBytes(b, tag);
	}

	/**
	 * Writes the tag with a zero length and no contents.
	 */
	void writeNullTag(int tag) throws CryptoException2 {
		try {
			BerStream.writeTagAndLength(this.output, tag, 0);
		}
		catch (IOException ex) {
			throw new CryptoException2(ex);
		}
	}

	/**
	 * Encodes OID components into base-128 subidentifiers and writes them under the given tag with
	 * a definite length.
	 */
	private void writeOidContent(int[] value, int tag) throws CryptoException2 {
		int length = value.length;
		int index = 0;
		ByteArrayOutputStream oidDer = new ByteArrayOutputStream();

		// With fewer than two components the first octet is 0 and component 0 is not encoded.
		if (length < 2) {
			oidDer.write(0);
			index += 1;
		}
		else {
			// The first two components share one octet as 40 * first + second, e.g. 1.2 gives 42
			// (0x2A).
			oidDer.write(40 * value[0] + value[1]);
			index += 2;
		}
		for (; index < length; index++) {
			int subId = value[index];
			/* Check if we can pack it into a single octet */
			if (0 <= subId && subId < 127) {
				oidDer.write(subId);
			}
			else {
				/* Get minimal multiplier factor for octets */
				int max_mask = 0x7F;
				int max_shift = 0;
				// Finds the highest 7-bit group holding a set bit; the mask sequence reaches
				// 0xF0000000 at shift 28 and then becomes 0, which ends the loop.
				for (int mask = 0x7F, shift = 0; mask != 0; mask <<= 7, shift += 7) {
					if ((subId & mask) != 0) {
						max_mask = mask;
						max_shift = shift;
					}
				}
				while (max_mask != 0x7F) {
					// Shifting the top mask 0xF0000000 down yields 0x01E00000, only four bits
					// wide, so it is widened back to the full 7-bit group at shift 21.
					if (max_mask == 0x01E00000) {
						max_mask = 0x0FE00000;
					}
					// Every octet but the last has bit 0x80 set, e.g. 840 is written as 86 48.
					oidDer.write(((subId & max_mask) >>> max_shift) | 0x80);
					max_mask >>>= 7;
					max_shift -= 7;
				}
				/* Now max_mask == 0x7F */
				oidDer.write(subId & max_mask);
			}
		}
		byte[] result = oidDer.toByteArray();
		try {
			BerStream.writeTagAndLength(this.output, tag, result.length);
			this.output.write(result);
		}
		catch (IOException ex) {
			throw new CryptoException2(ex);
		}
	}

	/**
	 * Writes a single tag byte followed by a BER length for the given content length.
	 */
	private static void writeTagAndLength(OutputStream output, int tag, int length) throws IOException {
		output.write(tag);
		BerStream.writeLength(output, length);
	}

	/**
	 * Tag followed by 0x80, the indefinite-length marker; the caller must later append two zero
	 * bytes.
	 */
	private static void writeIndefiniteStart(OutputStream output, int tag) throws IOException {
		output.write(tag);
		output.write(0x80);
	}

	/**
	 * Below 128 the length is one byte; otherwise 0x80 | n is followed by n big-endian bytes, e.g.
	 * 300 is written as 82 01 2C.
	 */
	private static void writeLength(OutputStream output, int length) throws IOException {
		if (length < 128) {
			output.write(length);
		}
		else {
			int size = 0;
			// Finds the highest nonzero byte of length to set the count n.
			for (int i = 0; i < 4; i++) {
				if ((length >>> (8 * i)) != 0) {
					size = i + 1;
				}
			}
			output.write(size | 0x80);
			for (int i = size; i > 0; i--) {
				output.write((length >>> 8 * (i - 1)) & 0xFF);
			}
		}
	}

	void setDefiniteLength(boolean definite) {
		this.definiteLength = definite;
	}

	byte[] toBytes() throws CryptoException2 {
		return this.buildEncoding().bytes;
	}

	/**
	 * Builds the final bytes and offset; with a nonzero tagNumber the buffer is wrapped, otherwise
	 * it is returned as is with pendingOffset as the offset.
	 */
	EncodedPart buildEncoding() throws CryptoException2 {
		EncodedPart seg = new EncodedPart();
		if (this.tagNumber != 0) {
			ByteArrayOutputStream outer = new ByteArrayOutputStream();
			try {
				// A definite length is used only when no offset is pending and definite lengths
				// are enabled; otherwise the wrapper is indefinite.
				if (this.pendingOffset <= 0 && this.definiteLength) {
					BerStream.writeTagAndLength(outer, this.tagNumber, this.output.size());
				}
				else {
					BerStream.writeIndefiniteStart(outer, this.tagNumber);
					// The indefinite header is two bytes, so the offset becomes 2 + pendingOffset
					// when counted from the start of the wrapped bytes.
					seg.offset = 2 + this.pendingOffset;
				}
				outer.write(this.output.toByteArray());
				if (seg.offset != 0) {
					// A nonzero offset marks the indefinite form, which closes with the two-byte
					// end-of-contents marker.
					outer.write(new byte[2]);
				}
				seg.bytes = outer.toByteArray();
			}
			catch (IOException ex) {
				throw new CryptoException2(ex);
			}
		}
		else {
			seg.bytes = this.output.toByteArray();
			seg.offset = this.pendingOffset;
		}

		return seg;
	}

	/* The writer spellings the element classes call (Buffer, AttributeWriter, OutputSink, DerBuffer). */
	void wrap(int tag) {
		this.setTagNumber(tag);
	}

	void wrapTag(int tag) {
		this.setTagNumber(tag);
	}

	void wrapWithTag(int tag) {
		this.setTagNumber(tag);
	}

	void encloseInTag(int tag) {
		this.setTagNumber(tag);
	}

	void setTag(int tag) {
		this.setTagNumber(tag);
	}

	void writeTag(int tag) {
		this.setTagNumber(tag);
	}

	byte[] toByteArray() throws CryptoException2 {
		return this.toBytes();
	}

	byte[] getBytes() throws CryptoException2 {
		return this.toBytes();
	}

	/**
	 * Exposes the built bytes as both bytes and data of a ByteValue, along with the offset.
	 */
	ByteValue toValue() throws CryptoException2 {
		EncodedPart seg = this.buildEncoding();
		ByteValue v = new ByteValue();
		v.bytes = seg.bytes;
		v.data = seg.bytes;
		v.offset = seg.offset;
		return v;
	}

	void write(byte[] b) throws CryptoException2 {
		this.writeRaw(b);
	}

	void append(byte[] b) throws CryptoException2 {
		this.writeRaw(b);
	}

	void writeBytes(byte[] b) throws CryptoException2 {
		this.writeRaw(b);
	}

	void writeValue(byte[] b) throws CryptoException2 {
		this.writeRaw(b);
	}

	/**
	 * Unlike writeRaw(byte[]), this overload also rebases the segment's offset through
	 * writeSegment.
	 */
	void writeRaw(EncodedPart seg) throws CryptoException2 {
		this.writeSegment(seg);
	}

	void writeTagged(byte[] b, int tag) throws CryptoException2 {
		this.writeTaggedBytes(b, tag);
	}

	void writeInteger(int value, int tag) throws CryptoException2 {
		this.writeTagged(value, tag);
	}

	/* Skips the next element whole (header and contents, indefinite lengths too). */
	void skipElement() throws CryptoException2 {
		// Recurses on nested elements until their end-of-contents marker when the length is
		// indefinite.
		this.readHeader();
		// Skipping the end-of-contents marker itself consumes just its two bytes.
		if (this.endOfContents) {
			return;
		}
		if (!this.indefinite) {
			if (this.pos + this.length > this.limit) {
				throw new CryptoException2(447, "No more data.");
			}
			this.pos += this.length;
			return;
		}
		while (true) {
			this.skipElement();
			if (this.endOfContents) {
				// Clears the flag after this element's own marker, so an enclosing skipElement
				// loop does not treat it as the end of its contents.
				this.endOfContents = false;
				return;
			}
		}
	}

}
