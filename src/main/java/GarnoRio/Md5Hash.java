package GarnoRio;

/** The MD5 hash. */
public class Md5Hash extends MessageDigestHash {
	public Md5Hash() {
		super("MD5");
	}
}
