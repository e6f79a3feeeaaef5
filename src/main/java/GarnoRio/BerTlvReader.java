package GarnoRio;

class BerTlvReader {

	int tagNumber = 5;
	byte[] content = new byte[0];
	boolean validateTag = true;
	boolean complete = true;

	int headerLength = 0;
	int tagByte = 0;
	int length = 0;
	boolean indefiniteLength = false;
	boolean headerParsed = false;
	boolean finished = false;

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
		wa.writeTagged(this.content, this.tagNumber);
	}

	public void decode(byte[] b) throws CodedException2 {
		this.decodeAt(b, 0);
		if (!this.finished) {
			throw new CodedException2(447, "No more data.");
		}
	}

	public int decodeAt(byte[] b, int offset) throws CodedException2 {
		int decodeOffset;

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

		decodeOffset = this.decodeContent(b, offset);

		if (this.finished) {
			this.onContentDone();
		}

		return decodeOffset;
	}

	protected int decodeContent(byte[] b, int offset) {

		if (this.indefiniteLength) {
			throw new CodedException2(702, "Not implemented.");
		}
		else {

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

		if (b.length - workingOffset < 2) {
			return offset;
		}

		this.tagByte = this.readByte(b, workingOffset++);
		int headerBytes = 1;

		if ((this.tagByte & 0x1F) == 0x1F) {
			throw new CodedException2(305, "Unsupported version.");
		}

		int lenByte = this.readByte(b, workingOffset++);

		headerBytes++;

		this.finished = (this.tagByte & (~0x20)) == 0
				&& (lenByte & (~0x20)) == 0;

		if (this.finished) {
			return workingOffset;
		}

		if ((lenByte & 0x80) > 0) {
			//multi-byte length
			byte clen = (byte) (lenByte & 0x7F);
			indefiniteLength = clen == 0;

			if (this.indefiniteLength) {
				this.headerParsed = true;
				return workingOffset;
			}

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
		return ((int) b[offset]) & 255;
	}

	public byte[] getBytes() {
		return this.buildValue().data;
	}

	public ByteValue buildValue() throws CodedException2 {
		Buffer writer = new Buffer();
		this.writeTo(writer);
		return writer.toValue();
	}

	protected void checkTagMatch() throws CodedException2 {
		if ((this.tagByte & (~0x20)) != (this.tagNumber & (~0x20))) {
			throw new CodedException2(222, "ASN type mismatch. Expected: " + this.tagNumber + " Found: " + this.tagByte);
		}
	}

	public void resetTag() {
		this.tagNumber = this.tagByte;
	}

	public int skipEoc(byte[] b, int offset) {

		int workingOffset = offset;

		if (this.indefiniteLength) {
			//closing 00 00
			if (workingOffset + 1 >= b.length) {
				return workingOffset;
			}
			if (this.readByte(b, workingOffset) != 0 || this.readByte(b, workingOffset + 1) != 0) {
				throw new CodedException2(446, "Error decoding.");
			}
			workingOffset += 2;
		}

		this.finished = true;

		return workingOffset;
	}


}
