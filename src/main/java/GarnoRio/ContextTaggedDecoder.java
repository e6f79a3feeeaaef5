/*
 * Encodes and decodes a BER sequence of version, serial, issuer, an optional explicit [0] field,
 * validity, extensions and an optional explicit [1] field, in that order. writeTo writes each part
 * into a scratch Buffer and then copies it to the caller. decodeContent runs the sub-decoders in
 * the same order and returns the offset reached so far as soon as one reports it is not finished.
 * The two flags record that presence of each optional field has already been decided, so later
 * calls do not check the tag byte again.
 */
package GarnoRio;

class ContextTaggedDecoder extends BerTlvReader {
	VersionDecoder versionPart = new VersionDecoder();
	SerialDecoder serialPart = new SerialDecoder();
	IssuerDecoder issuerPart = new IssuerDecoder();
	
	ExplicitTagDecoder explicitTag0 = new ExplicitTagDecoder();
	
	ValidityDecoder validityPart = new ValidityDecoder();
	ExtensionsDecoder extensionsPart = new ExtensionsDecoder();
	
	OptionalTagDecoder explicitTag1 = new OptionalTagDecoder();
	
	/**
	 * Set by readTag0 once the byte after the issuer has been examined. Later calls then reuse the
	 * presence decision instead of checking it again at an offset that may lie inside
	 * explicitTag0.
	 */
	private boolean firstTagRead = false;
	private boolean secondTagRead = false;
	
  public ContextTaggedDecoder() {
    // The universal SEQUENCE number 0x10 plus the constructed bit 0x20 gives 0x30.
    tagNumber = 0x10 | 0x20;
	
	// optional field
	explicitTag0.setPresent(false);
	
	// optional field
	explicitTag1.setPresent(false);

	// Context-specific constructed tags: [0] is 0xa0 and [1] is 0xa1.
	explicitTag0.tagNumber = 0xa0;
	explicitTag1.tagNumber = 0xa1;
  }
	
	@Override
	public void writeTo(Buffer buffer) throws CodedException2 {
        Buffer content = new Buffer();

		versionPart.writeTo(content);
		serialPart.writeTo(content);
		issuerPart.writeTo(content);
		
		if(explicitTag0.isPresent()) {
			explicitTag0.setTagNumber(0xa0);
			explicitTag0.writeTo(content);
		}
		
		validityPart.writeTo(content);
		extensionsPart.writeTo(content);

		if(explicitTag1.isPresent()) {
			explicitTag1.setTagNumber(0xa1);
			explicitTag1.writeTo(content);
		}

		//at this point, all fields should be encoded. Combine into a sequence
		content.writeTag(tagNumber);
		buffer.writeBytes(content.toBytes());
	}

	@Override
	protected int decodeContent(byte buffer[], int offset) {

		offset = versionPart.decodeAt(buffer, offset); 
		if (!versionPart.finished) 
			return offset;

		offset = serialPart.decodeAt(buffer, offset);
		if (!serialPart.finished) 
			return offset;
		
		offset = issuerPart.decodeAt(buffer, offset);
		if (!issuerPart.finished) 
			return offset;
		
		// Presence of [0] is decided by checking one byte. If the buffer is exhausted, the flag
		// stays unset so the check is repeated when more data is available.
		if (!firstTagRead) {
			// wait for more data before checking the optional tag
			if (offset >= buffer.length)
				return offset;
			readTag0(buffer, offset);
		}
		
		if (explicitTag0.isPresent()) {
			offset = explicitTag0.decodeAt(buffer, offset);
			if (!explicitTag0.finished) 
				return offset;
		}
		
		offset = validityPart.decodeAt(buffer, offset); 
		if (!validityPart.finished) 
			return offset;

		offset = extensionsPart.decodeAt(buffer, offset); 
		if (!extensionsPart.finished) 
			return offset;
		
		// The [1] field is looked for only while bytes remain after the extensions. With none
		// left, explicitTag1 keeps its absent setting from the constructor.
		if (offset < buffer.length) {
			if (!secondTagRead)
				readTag1(buffer, offset);
			
			if (explicitTag1.isPresent()) {
				offset = explicitTag1.decodeAt(buffer, offset);
				if (!explicitTag1.finished) 
					return offset;
			}
		}

		return skipEoc(buffer, offset);
	}	

	/**
	 * Checks the byte without advancing the offset. Any value other than 0xa0 marks [0] absent, so
	 * the validity decoder then reads that same byte.
	 */
	protected void readTag0(byte[] buffer, int offset)
	{
		int tag = readByte(buffer, offset); 
		if(tag == 0xa0) 
			explicitTag0.setPresent(true);
		else 
			explicitTag0.setPresent(false);
		
		firstTagRead = true;
	}

	protected void readTag1(byte[] buffer, int offset)
	{
		int tag = readByte(buffer, offset); 
		if(tag == 0xa1)
			explicitTag1.setPresent(true); 
		else
			explicitTag1.setPresent(false);
		
		secondTagRead = true;
	}
}
