/*
 * Fixes the shared digest base at a 256-bit output and a 136-byte rate.
 */
package GarnoRio;

public class Sha3256Digest extends DigestBase3 {

	public Sha3256Digest() {
    	// 256-bit output, 136-byte rate.
    	outputBits = 256;
    	rate = 136;
    	try {
    		initialize();
    	} catch (Exception e) {
    	}
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The new instance is already set up by its constructor; copyTo then copies from this
		// digest into it.
		Sha3256Digest o = new Sha3256Digest();
		copyTo(o);
		return o;
	}
	
	
}
