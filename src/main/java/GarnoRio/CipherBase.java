package GarnoRio;

/**
 * Base class of the RSA cipher operators.
 **/
public abstract class CipherBase extends AsymmetricAlgorithm
{
	// \brief Create the default cipher operator.
	/**
	 * Create the default (RSA) cipher operator.
	 **/
	public static CipherBase createDefault() throws CryptoException
	{
		return create("RSA");
	}
	
	// \brief Create a cipher operator.
	/**
	 * Create a cipher operator for the given implementation.
	 **/
	public static CipherBase create(String implementation) throws CryptoException
	{				
		/* create cipher operator */
		if (implementation.equals("RSA")) 
		{
			return new RsaPkcs1KeyTransport();
		}
		else
		{
			throw new CryptoException("RSA implementation " + implementation + " is not supported.");
		}
	}
	
	// \brief Encrypt the given data.
	/**
	 * Encrypt the given data.
	 * @return The encoded stream.
	 **/
	public abstract byte[] encrypt(byte[] data) throws CryptoException;
	
	// \brief Decrypt the given data.
	/**
	 * Decrypt the given data.
	 * @return The decoded stream.
	 **/
	public abstract byte[] decrypt(byte[] data) throws CryptoException;
	
	// \brief Returns the public or private key.
	/**
	 * Return the public or private key.
	 **/
	public abstract KeyPair getKeyPair(boolean withPrivate) throws CryptoException;
	
	// \brief Specifies the keys to use during encrypt and decrypt operations.
	/**
	 * Specifies the keys to use during encrypt and decrypt operations.
	 **/
	public abstract void setKeyPair(KeyPair keyPair) throws CryptoException;
}
