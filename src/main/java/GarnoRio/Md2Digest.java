package GarnoRio;

/** The MD2 hash. */
public class Md2Digest extends MessageDigestHash {
	public Md2Digest() {
		super("MD2");
	}
}
