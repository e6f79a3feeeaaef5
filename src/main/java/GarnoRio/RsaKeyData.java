/*
 * Turns stored RSA integer components into Java key objects through loadKeySpec, building a public
 * key, a private key or both, depending on which components are set.
 */
package GarnoRio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

abstract class RsaKeyData extends AsymmetricKeyBase {
  protected BigInteger modulus = null;
  protected BigInteger publicExponent = null;
  protected BigInteger privateExponent = null;
  protected BigInteger primeP = null;
  protected BigInteger primeQ = null;
  protected BigInteger exponentP = null;
  protected BigInteger exponentQ = null;
  protected BigInteger crtCoefficient = null;

  protected RsaKeyData() {
    keyType = 1;
  }

  /**
   * Needs a modulus and at least one exponent. A public exponent yields the public key. A private
   * key uses the CRT form when the public exponent and both primes are present, and the plain
   * modulus and exponent form otherwise. Every failure is reported as code 280.
   */
  protected void loadKeySpec(String provider) throws CodedException2 {
    String algorithm = "RSA";
    if (modulus == null) {
      throw new CodedException2(280, "RSA key data contained no modulus.");
    }
    if ((publicExponent == null) && (privateExponent == null)) {
      throw new CodedException2(280, "RSA key data contained no public or private values.");
    }

    try
    {
      KeyFactory keyFactory = getKeyFactory(algorithm, provider);

      if (publicExponent != null) {
        publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(modulus, publicExponent));
      }

      if (privateExponent != null) {
        // Missing CRT values are derived and stored back: with p=5, q=11 and d=27, dP = 27 mod 4 =
        // 3, dQ = 27 mod 10 = 7, and qInv = 11⁻¹ mod 5 = 1.
        if ((publicExponent != null) && (primeP != null) && (primeQ != null)) {
          if (exponentP == null) {
            exponentP = privateExponent.mod(primeP.subtract(BigInteger.ONE));
          }
          if (exponentQ == null) {
            exponentQ = privateExponent.mod(primeQ.subtract(BigInteger.ONE));
          }
          if (crtCoefficient == null) {
            crtCoefficient = primeQ.modInverse(primeP);
          }
          privateKey = keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(
                  modulus, publicExponent, privateExponent,
                  primeP, primeQ, exponentP,
                  exponentQ, crtCoefficient));
        }
        else {
          privateKey = keyFactory.generatePrivate(new RSAPrivateKeySpec(
                  modulus, privateExponent));
        }
      }
    } catch (Exception ex) {
      // Any factory or spec error is collapsed into this one message, and the cause is not kept.
      throw new CodedException2(280, "Could not validate RSA key data.");
    }
  }

  @Override
  public int getModulusBitLength() {
    // Returns 0 when no modulus is set; for a modulus of 55 it returns 6.
    return modulus != null ? modulus.bitLength() : 0;
  }
}
