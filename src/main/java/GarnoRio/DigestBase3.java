package GarnoRio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The Keccak (SHA-3) hash under Sha3256Digest, over the JDK's SHA3-n digest: outputBits picks the variant (rate is its block size in bytes). */
abstract class DigestBase3 extends MessageDigestHash {
	protected int outputBits;
	protected int rate;

	protected void initialize() throws NoSuchAlgorithmException {
		digest = MessageDigest.getInstance("SHA3-" + outputBits);
		hashSizeValue = outputBits;
	}

	/** Gives other this digest's running state. */
	protected void copyTo(DigestBase3 other) throws CloneNotSupportedException {
		other.digest = (MessageDigest) digest.clone();
	}
}
