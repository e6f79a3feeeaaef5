package GarnoRio;

/** The RSA key of the RSA component (RsaCmsProcessor): its parts, as in KeyPair. */
class RsaKey extends KeyPair {
	/** Copies the parts of other into this key. */
	void copyFrom(KeyPair other) {
		modulus = other.modulus;
		exponent = other.exponent;
		d = other.d;
		p = other.p;
		q = other.q;
		dp = other.dp;
		dq = other.dq;
		inverseQ = other.inverseQ;
	}
}
