package GarnoRio;

import java.math.BigInteger;

/**
 * An RSA private key.
 */
/* package */ class RsaPrivateKey extends RsaKeyBase {
  /**
   * Construct the private key object from either an OpenSSL ASN.1
   * private key structure, or a PKCS#8 private key structure.
   * @param keyData the private key data, in ASN.1 format.
   * @param password the password for the key, used if the key object needs a password
   */
  public RsaPrivateKey(byte[] keyData, String password) {
    DerBuffer sequence = new DerBuffer(keyData);

    try {
      // enter the sequence
      sequence.enterSequence();
      sequence.enterOctetString();
    }
    catch (Exception e) {
      throw new CompressionException(280,
        "Error decoding key: password was incorrect.");
    }

    byte[] encodedModulus = sequence.readBytes();
    if ((sequence.readTag()&0x10) == 16) {
      // a sequence here means a PKCS#8 key - the key material
      // follows in an octet string
      DerBuffer inner = new DerBuffer(encodedModulus);
      inner.skipVersion();
      inner.skipInteger();
      encodedModulus = sequence.readBytes();

      if ((sequence.readTag()&4) == 4) {
        sequence = new DerBuffer(encodedModulus);
        sequence.enterSequence();
        sequence.enterOctetString();
        encodedModulus = sequence.readBytes();
      }
    }

    if ((sequence.readTag()&2) != 2)
      throw new CompressionException(280,
        "Unknown ASN.1 format for RSA key.");

    try {
      this.modulus = new BigInteger(1, encodedModulus);
      this.publicExponent = new BigInteger(1, sequence.readBytes());
      this.privateExponent = new BigInteger(1, sequence.readBytes());
      this.primeP = new BigInteger(1, sequence.readBytes());
      this.primeQ = new BigInteger(1, sequence.readBytes());
      this.primeExponentP = new BigInteger(1, sequence.readBytes());
      this.primeExponentQ = new BigInteger(1, sequence.readBytes());
      this.crtCoefficient = new BigInteger(1, sequence.readBytes());
    }
    catch (Exception e) {
      throw new CompressionException(280,
                                     "Error decoding key: password was incorrect.");
    }

    initKeys(password);
  }
}
