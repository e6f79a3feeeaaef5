/*
 * Holds RSA key components as BigIntegers for subclasses to fill in, and initKeys turns them into
 * public and private keys through an RSA KeyFactory. The public key is built when a public
 * exponent is present. The private key uses the CRT form when the public exponent and both primes
 * are known, deriving any missing CRT values from them; otherwise it uses only the modulus and
 * private exponent. Failures surface as CryptoException2 with code 280.
 */
package GarnoRio;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

abstract class RsaKeyBase extends AbstractKeyPair 
{
	protected BigInteger modulus         = null;
	protected BigInteger publicExponent  = null;
	protected BigInteger privateExponent = null;
	
	protected BigInteger primeP          = null;
	protected BigInteger primeQ          = null;
	protected BigInteger primeExponentP  = null;
	protected BigInteger primeExponentQ  = null;
	protected BigInteger crtCoefficient  = null;
	
	protected RsaKeyBase() 
	{
		super();
		
		this.keyLength = 1;
	}
	
	protected void initKeys(final String secProvider) throws CryptoException2
	{
		// Both checks run before any key is built, so missing data fails without touching
		// publicKey or privateKey.
		if (this.modulus == null) 
		{
			throw new CryptoException2(280, "RSA key data contained no modulus.");
		}
		
		if (this.publicExponent == null && this.privateExponent == null) 
		{
			throw new CryptoException2(280, "RSA key data contained no public or private values.");
		}
		
		try
		{
			final KeyFactory gen = this.getKeyFactory("RSA", secProvider);
			
			if (this.publicExponent != null) 
			{
				this.publicKey = gen.generatePublic
				(
					new RSAPublicKeySpec(this.modulus, this.publicExponent)
				);
			}
			
			if (this.privateExponent != null) 
			{
				if (this.publicExponent != null && this.primeP != null && this.primeQ != null) 
				{
					if (this.primeExponentP == null) 
					{
						// dP is d mod (p-1); for example, d = 7 and p = 5 give 7 mod 4 = 3.
						this.primeExponentP = this.privateExponent.mod(this.primeP.subtract(BigInteger.ONE));
					}
					
					if (this.primeExponentQ == null) 
					{
						this.primeExponentQ = this.privateExponent.mod(this.primeQ.subtract(BigInteger.ONE));
					}
					
					if (this.crtCoefficient == null) 
					{
						// qInv is the inverse of q mod p; for example, q = 3 and p = 5 give 2,
						// since 3*2 = 6 ≡ 1 mod 5. When no inverse exists, modInverse throws
						// ArithmeticException, which the catch below reports as code 280.
						this.crtCoefficient = this.primeQ.modInverse(this.primeP);
					}
					
					this.privateKey = gen.generatePrivate
					(
						new RSAPrivateCrtKeySpec
						(
							this.modulus,
							this.publicExponent,
							this.privateExponent,
							this.primeP,
							this.primeQ,
							this.primeExponentP,
							this.primeExponentQ,
							this.crtCoefficient
						)
					);
				}
				else
				{
					// Without the public exponent or either prime, the private key carries only
					// the modulus and private exponent.
					this.privateKey = gen.generatePrivate
					(
						new RSAPrivateKeySpec
						(
							this.modulus,
							this.privateExponent
						)
					);
				}
			}
		}
		catch (final Exception e)
		{
			// The underlying exception is not attached. A public key assigned before a private-key
			// failure stays set.
			throw new CryptoException2(280, "Could not validate RSA key data.");
		}
	}
	
	/** Returns the modulus size in bits, or 0 when no modulus is set. */
	@Override
	public int getAlgorithmId()
	{ 
		return this.modulus != null ? this.modulus.bitLength() : 0; 
	}
}
