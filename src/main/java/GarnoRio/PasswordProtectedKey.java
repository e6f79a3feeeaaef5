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
			reader.skipElement();
			reader.skipElement();
			p = new BigInteger(1, reader.readBytes());
			g = new BigInteger(1, reader.readBytes());
			q = new BigInteger(1, reader.readBytes());
			y = new BigInteger(1, reader.readBytes());
			x = new BigInteger(1, reader.readBytes());
		}
		catch (Exception e)
		{
			throw new CodedException2(280,
				"Error decoding key: password was incorrect.");
		}

		initKeys(password);
	}
}
