/*
 * Decodes a DER-encoded DSA key whose first two elements are skipped, reads five integers into the
 * inherited key fields and then finishes the keys with the password through initKeys. Any decoding
 * failure is reported as a wrong password.
 */
package GarnoRio;

import java.math.BigInteger;

class PasswordProtectedKey extends DsaKeyBase
{
	// ----------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------

	public PasswordProtectedKey(byte [] value, String password)
	{
		DerReader reader = new DerReader(value);
		try
		{
			// The two leading elements are skipped, so the fields must start at the third element.
			reader.skipElement();
			reader.skipElement();
			// The values are read in a fixed order (prime, generator, subprime, public, private),
			// and the signum 1 makes each byte string a non-negative magnitude even when its top
			// bit is set.
			prime = new BigInteger(1, reader.readBytes());
			generator = new BigInteger(1, reader.readBytes());
			subprime = new BigInteger(1, reader.readBytes());
			publicValue = new BigInteger(1, reader.readBytes());
			privateValue = new BigInteger(1, reader.readBytes());
		}
		catch (Exception e)
		{
			// Every exception during decoding, including a truncated or malformed value, becomes
			// error 280 with the incorrect-password message.
			throw new CodedException2(280,
				"Error decoding key: password was incorrect.");
		}

		// initKeys runs only after all five values are set.
		initKeys(password);
	}
}
