/*
 * Encodes and decodes a structure of two FixedIntEncoder sections under tag 0x30. Encoding wraps
 * both sections with the tag before appending them to the target.
 */
package GarnoRio;

class HandshakePacket extends AttributeFactoryBase {
	FixedIntEncoder firstSection = new FixedIntEncoder();
	FixedIntEncoder secondSection = new FixedIntEncoder();

	public HandshakePacket() {
		tag = 0x30;
	}

	@Override
	public void encode(AttributeWriter writer) throws CodedException {
		AttributeWriter packet = new AttributeWriter();

		firstSection.encode(packet);
		secondSection.encode(packet);

		packet.wrapWithTag(tag);

		writer.write(packet.toByteArray());
	}

	@Override
	protected int decodeBody(byte[] in, int offset) {
		offset = firstSection.decode(in, offset);
		// Decoding stops at the current offset as soon as a section is not fully decoded.
		if (!firstSection.decoded)
			return offset;

		offset = secondSection.decode(in, offset);
		if (!secondSection.decoded)
			return offset;

		return decodeRemaining(in, offset);
	}

}
