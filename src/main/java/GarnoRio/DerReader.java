package GarnoRio;

/** The simple DER reader (DerBuffer) under the name the DSA key decoder uses. */
class DerReader extends DerBuffer {

	DerReader(byte[] data) {
		super(data);
	}
}
