/*
 * Base for key-pair holders: subclasses fill the protected private key, public key and length
 * fields, which the getters hand back as stored, and report an algorithm id; getKeyFactory gives
 * them a KeyFactory from a chosen or default provider.
 */
package GarnoRio;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

abstract class AbstractKeyPair
{
	protected PrivateKey privateKey = null;
	protected PublicKey publicKey = null;
	protected int keyLength = 0;

	public PrivateKey getPrivateKey()
	{
		return privateKey;
	}

	public PublicKey getPublicKey()
	{
		return publicKey;
	}

	public int getKeyLength()
	{
		return keyLength;
	}

	public abstract int getAlgorithmId();

	protected static KeyFactory getKeyFactory(String algorithm, String providerName)
		throws Exception
	{
		// A null or empty provider name uses the default provider lookup; any other name must be
		// an installed provider, or getInstance throws and the exception passes to the caller.
		if (providerName != null && providerName.length() > 0)
			return KeyFactory.getInstance(algorithm, providerName);
		else
			return KeyFactory.getInstance(algorithm);
	}
}
