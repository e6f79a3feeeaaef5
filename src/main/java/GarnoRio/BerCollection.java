package GarnoRio;

import java.util.Vector;

/** The SET OF / SEQUENCE OF base (AttributeSetBase) under the spellings of DigestAlgorithmIdentifierSet. */
abstract class BerCollection extends AttributeSetBase {

	Vector elements;

	public BerCollection() {
		this.elements = this.children;
	}

	protected abstract BerTlvReader createElement();

	@Override
	protected AttributeFactoryBase createChild() {
		return (AttributeFactoryBase) this.createElement();
	}

	@Override
	void emit(BerStream w) {
		Buffer b = w instanceof Buffer ? (Buffer) w : new Buffer();
		this.encode(b);
		if (b != w) {
			w.writeSegment(b.buildEncoding());
		}
	}

	@Override
	public void encode(AttributeWriter w) {
		this.emit(w);
	}

	@Override
	public void encode(Buffer w) {
		this.encodeChildren(w);
	}
}
