package GarnoRio;

/** GeneralName otherName [0] {type-id OID, [0] EXPLICIT value}. */
class OtherName extends AttributeFactoryBase {

	ObjectIdentifier typeId = new ObjectIdentifier();
	TaggedElement value = new TaggedElement(new Codec());

	public OtherName() {
		this.tagNumber = 0xA0;
		this.value.setTag(0xA0);
	}

	@Override
	protected int decodeValue(byte[] b, int offset) {
		int next = this.typeId.decode(b, offset);
		next = this.value.decode(b, next);
		this.content = ByteMemory.copyRange(b, offset, next - offset);
		return this.skipEoc(b, next);
	}
}
