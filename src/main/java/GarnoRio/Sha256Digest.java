package GarnoRio;

/** The SHA-256 hash. */
public class Sha256Digest extends MessageDigestHash {
	public Sha256Digest() {
		super("SHA-256");
	}
}
