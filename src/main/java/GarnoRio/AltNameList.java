package GarnoRio;

import java.util.Vector;

/** X.509 GeneralNames: SEQUENCE OF GeneralName (SubjectAltNameDecoder), read as .names. */
class AltNameList extends AttributeSetBase {

	Vector names;

	public AltNameList() {
		this.tag = 48;
		this.names = this.children;
	}

	/** Reads GeneralNames, or an extension value that still holds them in its OCTET STRING. */
	@Override
	public void decode(byte[] b) {
		super.decode(b.length > 0 && b[0] == 4 ? new DerBuffer(b).readValue() : b);
	}

	@Override
	protected AttributeFactoryBase createChild() {
		return new SubjectAltNameDecoder();
	}
}
