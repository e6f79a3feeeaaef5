package GarnoRio;

/** The SHA-1 hash. */
public class Sha1Digest extends MessageDigestHash {
	public Sha1Digest() {
		super("SHA-1");
	}
}
