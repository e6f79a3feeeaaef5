/*
 * Encodes and decodes a DER sequence of version, serial and issuer parts, an optional [0]-tagged
 * part, validity and extensions parts, and an optional [1]-tagged part, in that order. Encoding
 * collects the present parts in a scratch buffer and writes it to the caller with the sequence
 * tag; decoding opens the sequence, checks its tag and reads the parts back in the same order.
 */
package GarnoRio;

class ContextTaggedEncoder extends AbstractEncoder {
	HeaderPart versionPart = new HeaderPart();
	SerialEncoder serialPart = new SerialEncoder();
	IssuerEncoder issuerPart = new IssuerEncoder();
	
	ExplicitTagEncoder explicitTag0 = new ExplicitTagEncoder();
	
	ValidityEncoder validityPart = new ValidityEncoder();
	ExtensionsEncoder extensionsPart = new ExtensionsEncoder();

	ThrowingVisitor explicitTag1 = new ThrowingVisitor();

  public ContextTaggedEncoder() {
    tagNumber = 0x10 | 0x20;
	
	// optional field
	explicitTag0.setPresent(false);
	
	// optional field
	explicitTag1.setPresent(false);
	
	explicitTag0.tagNumber = 0xa0;
	explicitTag1.tagNumber = 0xa1;
  }
	
	@Override
	public void encode(DerBuffer buffer) throws CompressionException {
        DerBuffer content = new DerBuffer();

		versionPart.encode(content);
		serialPart.encode(content);
		issuerPart.encode(content);
		
		if(explicitTag0.isPresent()) {
			explicitTag0.setTagNumber(0xa0);
			explicitTag0.encode(content);
		}
		
		validityPart.encode(content);
		extensionsPart.encode(content);

		if(explicitTag1.isPresent()) {
			explicitTag1.setTagNumber(0xa1);
			explicitTag1.encode(content);
		}
		
		//at this point, all fields should be encoded. Combine into a sequence
		content.setTag(tagNumber);
		buffer.writeRaw(content.getBytes(), content.getOffset(), content.getLength(), content.getTag());
	}
	
	@Override
	public void decode(DerBuffer buffer) throws CompressionException {
		DerBuffer content = buffer.openSequence();
		checkTag(content);
		
		versionPart.decode(content);
		serialPart.decode(content);
		issuerPart.decode(content);
		
		// Presence of each optional part is taken from the next tag, 0xa0 or 0xa1, and set again
		// on every decode, so a flag left from an earlier decode does not carry over.
		if (content.peekTag() == 0xa0) {
			explicitTag0.setPresent(true); 
			explicitTag0.decode(content);
		}
		else {
			explicitTag0.setPresent(false);
		}
		
		validityPart.decode(content);
		extensionsPart.decode(content);
		
		if (content.peekTag() == 0xa1) {
			explicitTag1.setPresent(true);
			explicitTag1.decode(content);
		} 
		else {
			explicitTag1.setPresent(false);
		}
		
		content.close();
	}
}
