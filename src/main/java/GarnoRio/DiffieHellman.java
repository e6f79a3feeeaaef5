/*
 * Runs Diffie-Hellman key agreement over BigInteger, using generator 2 with either of two fixed
 * hex primes, or a prime and generator the caller sets. The group must be set first, because
 * setPrivateExponent at once computes generator^exponent mod prime as the public value. The peer's
 * value must be set before getSharedSecret, which raises it to the private exponent mod prime and
 * caches the result. The two subclasses do the same arithmetic but swap which of the publicValue
 * and peerValue fields holds the local value and which holds the peer's.
 */
package GarnoRio;

import java.math.BigInteger;

abstract class DiffieHellman
{
    public static final int DEFAULT_KEY_SIZE = 2048;

    public static final String PRIME_2048_HEX =
          "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74" +
          "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437" +
          "4FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED" +
          "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF05" +
          "98DA48361C55D39A69163FA8FD24CF5F83655D23DCA3AD961C62F356208552BB" +
          "9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B" +
          "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF695581718" +
          "3995497CEA956AE515D2261898FA051015728E5A8AACAA68FFFFFFFFFFFFFFFF";

    public static final String PRIME_512_HEX =
            "ADFD5C434D5AD94D0A7A5C58678D02AE6B1FE7887373951C5AD5C061B28B673E" +
            "9B61883E77E148D214F2ACB0F753FDE39B33419D82B073F3E7A04D341A269C5B";

    protected BigInteger prime = null;

    protected BigInteger generator = null;

    protected BigInteger privateExponent = null;

    protected BigInteger sharedSecret = null;

    protected BigInteger publicValue = null;

    protected BigInteger peerValue = null;

    protected BigInteger spareValue = null;

    private int keySizeBits;

    public byte[] getGenerator()
    {
        return generator.toByteArray();
    }

    public void setGenerator(byte[] value)
    {
        generator = new BigInteger(value);
    }

    /**
     * toByteArray is two's complement, so a 2048-bit prime whose top byte is 0xFF comes back as
     * 257 bytes with a leading zero.
     */
    public byte[] getPrime()
    {
        return prime.toByteArray();
    }

    /**
     * Key size follows the byte count, so a 256-byte prime gives 2048 bits; the bytes are read as
     * an unsigned magnitude.
     */
    public void setPrime(byte[] value)
    {
        keySizeBits = value.length * 8;
        prime = new BigInteger(1, value);
    }

    public void generateKey()
    {
        generatePrivateExponent(keySizeBits);
    }

    public void generatePrivateExponent(int numberOfBits)
    {
        // Passes numberOfBits / 8 to CryptoUtils.generate, e.g. 256 for 2048, and reads the
        // returned bytes as a signed two's-complement value.
        byte [] bytes = CryptoUtils.generate(numberOfBits / 8);

        setPrivateExponent(new BigInteger(bytes));
    }

    public void setPrivateExponent(BigInteger value)
    {
        privateExponent = value;
        setPublicValue(generator.modPow(privateExponent, prime));
    }

    /**
     * Reads the bytes as an unsigned magnitude and passes them to setPeerValue.
     */
    public void setPrimeUnsigned(byte[] data)
    {
        setPeerValue(new BigInteger(1, data));
    }

    /**
     * variant2 selects the 512-bit prime, otherwise the 2048-bit one is used; either way
     * generateKey then sets the private exponent and public value at once.
     */
    public void initParameters(boolean variant2)
    {
        generator = new BigInteger("2", 10);

        if (variant2)
        {
            prime = new BigInteger(PRIME_512_HEX, 16);
            keySizeBits = 512;
        }
        else
        {
            prime = new BigInteger(PRIME_2048_HEX, 16);
            keySizeBits = DEFAULT_KEY_SIZE;
        }

        generateKey();
    }

    public byte[] getSharedSecret()
    {
        // Computed only on the first call; later calls return the cached value.
        if (sharedSecret == null)
        {
            computeSecret();
        }

        return sharedSecret.toByteArray();
    }

    public int getKeySize()
    {
        return keySizeBits;
    }

    public abstract byte[] getPublicValue();
    public abstract void setPublicValue(BigInteger value);
    public abstract void setPeerValue(BigInteger value);
    public abstract void computeSecret();

    public static DiffieHellman createVariantB()
    {
        return new DhVariantB();
    }

    public static DiffieHellman createVariantA()
    {
        return new DhVariantA();
    }

    /**
     * Stores the local public value in peerValue and the peer's value in publicValue, the reverse
     * of DhVariantB.
     */
    static class DhVariantA extends DiffieHellman
    {
        @Override
        public byte[] getPublicValue()
        {
            return peerValue.toByteArray();
        }

        @Override
        public void setPublicValue(BigInteger value)
        {
            peerValue = value;
        }

        @Override
        public void setPeerValue(BigInteger value)
        {
            publicValue = value;
        }

        @Override
        public void computeSecret()
        {
            sharedSecret = publicValue.modPow(privateExponent, prime);
        }
    }

    static class DhVariantB extends DiffieHellman
    {
        @Override
        public byte[] getPublicValue()
        {
            return publicValue.toByteArray();
        }

        @Override
        public void setPublicValue(BigInteger value)
        {
            publicValue = value;
        }

        @Override
        public void setPeerValue(BigInteger value)
        {
            peerValue = value;
        }

        @Override
        public void computeSecret()
        {
            sharedSecret = peerValue.modPow(privateExponent, prime);
        }
    }
}
