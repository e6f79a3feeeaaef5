package GarnoRio;

import java.math.BigInteger;

class PasswordKeySpec extends KeySpecBase {
  public PasswordKeySpec(KeyReader spec_a, String password_a) {
    try {
      modulus = new BigInteger(1, spec_a.readBytes());
      exponent = new BigInteger(1, spec_a.readBytes());
    }
    catch (Exception exp_a) {
      throw new CodedException(280, "Error decoding key: password was incorrect.");
    }

    applyPassword(password_a);
  }
}
