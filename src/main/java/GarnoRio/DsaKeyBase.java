/*
 * Turns stored DSA numbers into platform PublicKey and PrivateKey objects. Before initKeys runs,
 * the prime, subprime and generator must be set, along with at least one of the public or private
 * values. Any missing value, or any failure in the factory, becomes a CodedException2 with code
 * 280.
 */
package GarnoRio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

abstract class DsaKeyBase extends AbstractKeyPair
{
  protected DsaKeyBase()
  {
    keyLength = 2;
  }

  protected void initKeys(String provider)
  {
    if ((prime == null) || (subprime == null) || (generator == null)) {
      throw new CodedException2(280, 
        "DSA key data is missing one or more parameters.");
    }
    if ((publicValue == null) && (privateValue == null)) {
      throw new CodedException2(280, 
        "DSA key data contained no public or private values.");
    }
    if (publicValue == null) {
      // Only the private value was given, so y = g^x mod p; for g=2, x=3 and p=11 this gives 8.
      publicValue = generator.modPow(privateValue, prime);
    }
    try {
      KeyFactory factory = getKeyFactory("DSA", 
        provider);

      // publicValue is non-null by now, so a public key is always built.
      if (publicValue != null) {
        publicKey = factory.generatePublic(new DSAPublicKeySpec(
          publicValue, prime, subprime, generator));
      }
      if (privateValue != null)
        privateKey = factory.generatePrivate(
          new DSAPrivateKeySpec(privateValue, prime, subprime, generator));
    }
    catch (Exception ex)
    {
      throw new CodedException2(280, 
        "Could not validate DSA key data.");
    }
  }

  protected BigInteger privateValue = null;
  protected BigInteger prime = null;
  protected BigInteger subprime = null;
  protected BigInteger generator = null;

  protected BigInteger publicValue = null;

  @Override
  public int getAlgorithmId()
  {
    // Bit length of the prime, such as 1024 for a 1024-bit prime; 0 while no prime is set.
    return prime != null ? prime.bitLength() : 0;
  }
}
