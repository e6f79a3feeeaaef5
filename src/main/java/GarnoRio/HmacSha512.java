/*
 * Fixes the HMAC base to SHA512; the no-argument constructor starts with an empty key.
 */
package GarnoRio;

public class HmacSha512 extends HmacBase {
    public HmacSha512() throws CipherException {
        this(null);
    }
    public HmacSha512(byte[] init) throws CipherException {
        super("SHA512", init);
    }
}
