/*
 * Reads the private exponent, primes P and Q, and CRT coefficient from the reader in that order,
 * then calls initKeys with the key string.
 */
package GarnoRio;

import java.math.BigInteger;

class PrivateKeyDecoder extends RsaKeyBase
{
//#region Constructors
    public PrivateKeyDecoder(ByteReader d, String key)
    {
        try
        {
            // The signum of 1 makes each value non-negative whatever its leading bit.
            this.privateExponent = new BigInteger(1, d.readBytes());
            this.primeP = new BigInteger(1, d.readBytes());
            this.primeQ = new BigInteger(1, d.readBytes());
            this.crtCoefficient = new BigInteger(1, d.readBytes());
        } catch(Exception ex)
        {
            // Any failure while reading is reported as error 280 with a wrong-password message.
            throw new CompressionException(280, "Error decoding key: password was incorrect.");
        }

        initKeys(key);
    }
//#endregion
}
