package GarnoRio;

class SessionState extends AbstractEncoder {

	HeaderPart statusField = new HeaderPart();
	DsaPublicKey userField = new DsaPublicKey();
	DsaPublicKey dbField = new DsaPublicKey();
	DsaPublicKey tableField = new DsaPublicKey();
	DsaPublicKey sizeField = new DsaPublicKey();
	DsaPublicKey timeField = new DsaPublicKey();
	DsaPublicKey countField = new DsaPublicKey();
	DsaPublicKey indexField = new DsaPublicKey();
	DsaPublicKey keyField = new DsaPublicKey();
	ExtraBlock extraBlock = new ExtraBlock();

	public SessionState() {
		tag = 48;
	}

	@Override
	public void writeTo(DerBuffer buffer) throws CompressionException {

		DerBuffer derBuffer = new DerBuffer();

		statusField.encode(derBuffer);
		userField.encode(derBuffer);
		dbField.encode(derBuffer);
		tableField.encode(derBuffer);
		sizeField.encode(derBuffer);
		timeField.encode(derBuffer);
		countField.encode(derBuffer);
		indexField.encode(derBuffer);
		keyField.encode(derBuffer);

		if (extraBlock.isPresent()) {
			extraBlock.setTag(0xa0);
			extraBlock.encode(derBuffer);
		}
		derBuffer.wrap(tag);
		buffer.append(derBuffer.getData(), derBuffer.getOffset(), derBuffer.getLength(),
				derBuffer.getFlags());
	}

	@Override
	public void readFrom(DerBuffer buffer) throws CompressionException {
		DerBuffer derBuffer = buffer.openSequence();

		readHeader(derBuffer);
		
		statusField.decode(derBuffer);
		userField.decode(derBuffer);
		dbField.decode(derBuffer);
		tableField.decode(derBuffer);
		sizeField.decode(derBuffer);
		timeField.decode(derBuffer);
		countField.decode(derBuffer);
		indexField.decode(derBuffer);
		keyField.decode(derBuffer);

		if (derBuffer.peekTag() == 0x30) {
			extraBlock.setPresent(true);
			extraBlock.decode(derBuffer);
		} else {
			extraBlock.setPresent(false);
		}
		derBuffer.closeSequence();
	}
}
