package GarnoRio;

/** The OPTIONAL attributes SET of a PKCS#12 SafeBag (Codec); "indefinite" is whether it is there. */
class LengthCodec extends Codec {

	private boolean indefinite = false;

	public LengthCodec() {
		this.tagNumber = 0x31;
	}

	public boolean isIndefinite() {
		return this.indefinite;
	}

	public void setIndefinite(boolean indefinite) {
		this.indefinite = indefinite;
	}
}
