package GarnoRio;

/** The simple DER reader (DerBuffer) under the names the DSA key reader calls. */
class Asn1Reader extends DerBuffer {

	Asn1Reader(byte[] data) {
		super(data);
	}

	void enter() throws CryptoException2 {
		this.enterSequence();
	}

	void skip() throws CryptoException2 {
		this.skipElement();
	}

	int tag() {
		return this.readTag();
	}
}
