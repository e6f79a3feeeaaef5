/*
 * Reads a modulus and a public exponent as non-negative big integers, then derives the keys from
 * the password; any read failure becomes error 280.
 */
package GarnoRio;

import java.math.BigInteger;

class PasswordKeySpec extends RsaKeyBase {
  public PasswordKeySpec(ByteReader spec_a, String password_a) {
    try {
      modulus = new BigInteger(1, spec_a.readBytes());
      publicExponent = new BigInteger(1, spec_a.readBytes());
    }
    catch (Exception exp_a) {
      throw new CodedException(280, "Error decoding key: password was incorrect.");
    }

    initKeys(password_a);
  }
}
