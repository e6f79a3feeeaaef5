/*
 * Encodes and decodes a DER sequence of four parts, version, serial, issuer and a [0]-tagged part,
 * all required and always in that order. Encoding gathers the parts in a scratch buffer before
 * writing them with the sequence tag; decoding opens the sequence, checks its tag and reads the
 * parts back in the same order.
 */
package GarnoRio;

class SequenceEncoder extends AbstractEncoder {
	HeaderPart versionPart = new HeaderPart();
	CertPartEncoder serialPart = new CertPartEncoder();
	PublicKeyDecoder issuerPart = new PublicKeyDecoder();
	
	ExplicitTagEncoder explicitTag0 = new ExplicitTagEncoder();

  public SequenceEncoder() {
    tagNumber = 0x10 | 0x20;
	
	explicitTag0.tagNumber = 0xa0;
  }

	@Override
	public void encode(DerBuffer buffer) throws CompressionException {
		DerBuffer content = new DerBuffer();

		versionPart.encode(content);
		serialPart.encode(content);
		issuerPart.encode(content);
		explicitTag0.encode(content);

		//at this point, all fields are encoded. Combine into a sequence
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
		explicitTag0.decode(content);

		content.close();
	}
}
