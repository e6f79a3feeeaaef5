/*
 * Decodes a DSA private key from ASN.1 bytes into unsigned BigIntegers for prime, subprime,
 * generator and private value, then passes the password to initKeys. Every failure inside the
 * outer try surfaces as the same error-280 CompressionException.
 */
package GarnoRio;

import java.math.BigInteger;

class DsaPrivateKey extends DsaKeyBase
{
	DsaPrivateKey(byte[] rawBytes, String password)
	{
		try
		{
			Asn1Reader reader = new Asn1Reader(rawBytes);
			Asn1Reader params = reader;
			byte[] data;

			try
			{
				reader.enter();
				data = reader.readBytes();
			}
			catch(Exception e) { throw new CompressionException(280, "Error decoding key: password was incorrect."); }

			// When the tag has the 0x10 bit, the parameters sit in a nested sequence; otherwise
			// they are read in turn from the outer reader, which params starts as.
			if (((int) reader.tag() & 0x10) == 0x10) // parameters in a nested sequence
			{
				Asn1Reader sub = new Asn1Reader(data);
				sub.skip();
				params = new Asn1Reader(sub.readBytes());
				data = params.readBytes();
			}

			if (((int) params.tag() & (int)2) != (int)2)
				throw new CompressionException ( 280, "Unknown ASN.1 format for DSA key.");

			this.prime = new BigInteger(1, data);
			this.subprime = new BigInteger(1, params.readBytes());
			this.generator = new BigInteger(1, params.readBytes());

			data = reader.readBytes();

			// A tag with bits 3 set wraps the private integer in a nested sequence after one
			// leading byte.
			if (((int) reader.tag() & (int)3) == (int)3)
			{
				byte cmd = data[0];
				reader = new Asn1Reader(Base64Codec.slice(data, 1, data.length - 1));
				reader.enter();
				data = reader.readBytes();
			}

			if (((int) reader.tag() & (int)2) != (int)2)
				throw new CompressionException ( 280, "Unknown ASN.1 format for DSA key.");

			this.privateValue = new BigInteger(1, data);
		}
		catch(Exception e) { throw new CompressionException(280, "Error decoding key: password was incorrect."); }

		initKeys(password);
	}
}
