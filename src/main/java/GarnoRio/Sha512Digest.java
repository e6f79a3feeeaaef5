package GarnoRio;

public class Sha512Digest extends DigestBase
{
    public Sha512Digest()
        throws CryptoException2
    {
        this(null);
    }
    
    public Sha512Digest(byte[] salt)
        throws CryptoException2
    {
        super("SHA512", salt);
    }
}
