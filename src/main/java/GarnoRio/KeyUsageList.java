package GarnoRio;

/** X.509 ExtKeyUsageSyntax: SEQUENCE OF KeyPurposeId (UsageOid). */
class KeyUsageList extends BackupMessage {

	public KeyUsageList() {
		this.tag = 48;
	}

	@Override
	protected AttributeFactoryBase createChild() {
		return new UsageOid();
	}

	public void add(UsageOid oid) {
		this.items.add(oid);
	}
}
