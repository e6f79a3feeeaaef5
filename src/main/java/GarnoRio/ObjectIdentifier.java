package GarnoRio;

/** ASN.1 OBJECT IDENTIFIER element. The dotted text is value; the callers also read and set it as oid, id or text. */
class ObjectIdentifier extends AttributeFactoryBase {

	String value = "";
	String oid = "";
	String id = "";
	String text = "";

	public ObjectIdentifier() {
		this.tagNumber = 6;
	}

	public ObjectIdentifier(String oid) {
		this();
		this.setOid(oid);
	}

	void setOid(String s) {
		this.value = this.oid = this.id = this.text = s;
	}

	/* The dotted text under whichever name a caller set it last. */
	String getOid() {
		String s = !this.id.equals(this.value) ? this.id : !this.oid.equals(this.value) ? this.oid
				: !this.text.equals(this.value) ? this.text : this.value;
		this.setOid(s);
		return s;
	}

	@Override
	protected void onContentDone() {
		super.onContentDone();
		StringBuffer sb = new StringBuffer();
		long sub = 0;
		for (int i = 0; i < this.content.length; i++) {
			sub = (sub << 7) | (this.content[i] & 0x7F);
			if ((this.content[i] & 0x80) == 0) {
				if (sb.length() == 0) {
					int first = sub < 80 ? (int) (sub / 40) : 2;
					sb.append(first).append('.').append(sub - 40L * first);
				}
				else {
					sb.append('.').append(sub);
				}
				sub = 0;
			}
		}
		this.setOid(sb.toString());
	}

	@Override
	public void encode(AttributeWriter w) {
		w.writeOid(this.getOid(), 0);
	}
}
