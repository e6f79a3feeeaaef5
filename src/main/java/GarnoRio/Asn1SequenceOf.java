package GarnoRio;

import java.util.Vector;

/** The SET OF / SEQUENCE OF base (AttributeSetBase) under the BerStream spellings: elements (or rdns), sequenceTag, newElement. */
abstract class Asn1SequenceOf extends AttributeSetBase {

	Vector elements;
	Vector rdns;
	int sequenceTag = -1;

	public Asn1SequenceOf() {
		this.elements = this.children;
		this.rdns = this.children;
	}

	protected abstract Codec newElement();

	@Override
	protected AttributeFactoryBase createChild() {
		return this.newElement();
	}

	@Override
	int tagAlias() {
		return this.sequenceTag >= 0 ? this.sequenceTag : super.tagAlias();
	}

	@Override
	void emit(BerStream w) {
		this.encode(w);
	}

	@Override
	public void encode(AttributeWriter w) {
		this.emit(w);
	}

	@Override
	public void encode(BerStream w) {
		this.encodeChildren(w);
	}
}
