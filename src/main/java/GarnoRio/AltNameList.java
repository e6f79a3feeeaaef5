package GarnoRio;

import java.util.Vector;

/** X.509 GeneralNames: SEQUENCE OF GeneralName (SubjectAltNameDecoder), read as .names. */
class AltNameList extends AttributeSetBase {

	Vector names;

	public AltNameList() {
		this.tag = 48;
		this.names = this.children;
	}

	@Override
	protected AttributeFactoryBase createChild() {
		return new SubjectAltNameDecoder();
	}
}
