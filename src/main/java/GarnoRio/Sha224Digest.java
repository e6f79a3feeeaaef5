/*
 * SHA-224 digest built on HmacBase; the no-argument constructor passes null as the state.
 */
package GarnoRio;

public class Sha224Digest extends HmacBase {

   public Sha224Digest() throws HashException {
      this(null);
   }

   public Sha224Digest(byte[] state) throws HashException {
      super("SHA224", state);
   }

}
