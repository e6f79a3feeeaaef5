package GarnoRio;

/** A DSA public key (the INTEGER y of a SubjectPublicKeyInfo), also the INTEGER fields typed so elsewhere. */
class DsaPublicKey extends AbstractEncoder {

	public DsaPublicKey() {
		this.tagNumber = 2;
	}
}
