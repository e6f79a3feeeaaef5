/*
 * Reads, writes and applies an S2K specifier: a type byte, a hash algorithm byte, an 8-byte salt
 * for types 1 and above, and a coded iteration count for type 3. readFrom and writeTo use the same
 * field order, and deriveKey hashes salt and passphrase into the requested number of key bits.
 */
package GarnoRio;

// Implements decode/encode for the 3 main key types, simple, salted and salt+iteration.
public class StringToKey extends S2kBase 
{
	/**
	 * Returns the number of bytes consumed: 2 for type 0, 10 for types 1 and 2, and 11 for type 3.
	 * A null buffer, or an offset at or past its end, raises error 105.
	 */
	public int readFrom(byte[] buffer, int offset) throws CryptoException2
	{
		int result = 0;

		if (buffer != null && buffer.length > offset)
		{
			result = 1;
			
			s2kType = buffer[offset++] & 0xFF;

			if (s2kType >= 0)
			{
				result++;
				hashAlgorithm = buffer[offset++] & 0xFF;
			}

			if (s2kType >= 1)
			{
				result += 8;
				salt.setBytes(Base64Codec3.sliceBytes(buffer, offset, 8), 8);
				offset += 8;
			}

			if (s2kType == 3)
			{
				result += 1;
				iterationCount = buffer[offset] & 0xFF;
			}
		}
		else
		{
			throw new CryptoException2(105, Asn1Names.errorMessage(105));
		}
		
		return result;
	}

	public void writeTo(TextBuffer buffer) throws CryptoException2
	{
		buffer.append((byte)(s2kType & 0xFF));
		
		if (s2kType >= 0)
		{
			buffer.append((byte)(hashAlgorithm & 0xFF));
		}

		if (s2kType >= 1)
		{
			buffer.append(salt.getBytes(), salt.length());
		}

		if (s2kType == 3)
		{
			buffer.append((byte)(iterationCount & 0xFF));
		}
	}

	public void deriveKey(TextBuffer result, String passphrase, int keySizeBits) throws NoSuchAlgoException
	{
		TextBuffer s2kBuffer;
		TextBuffer digestBytes;
		HashAlgorithm digest;
		byte[] junk;
		int nullPad;
		int totalSalt;

		s2kBuffer = new TextBuffer();

		if (s2kType >= 1)
			s2kBuffer.append(salt);

		Asn1Names.appendPassphrase(s2kBuffer, passphrase);

		digestBytes = new TextBuffer();

		nullPad = 0;

		// Rounds repeat until enough digest bytes are collected; e.g. 256 bits with a 20-byte
		// digest needs two rounds, and the second is hashed after one zero byte.
		while (digestBytes.length() * 8 < keySizeBits)
		{
			// Each further round is prefixed with one more zero byte.
			junk = new byte[nullPad];

			digest = Asn1Names.newDigest(hashAlgorithm);

			Asn1Names.digestUpdate(digest, junk, nullPad);
			Asn1Names.digestUpdate(digest, s2kBuffer.getBytes(), s2kBuffer.length());
			
			if (s2kType == 3)
			{
				// Iterated S2K hashes (16 + low nibble) << (high nibble + 6) bytes in total.
				totalSalt = (16 + (iterationCount & 0xF)) << ((iterationCount >> 4) + 6);
				// With the default count 96 (0x60) the total is 16 << 12 = 65536 bytes. The first
				// copy was hashed above, hence the subtraction, and the loop's last update is cut
				// short so the total is hit exactly.
				totalSalt -= s2kBuffer.length();
					
				while (totalSalt > 0)
				{
					Asn1Names.digestUpdate(digest, s2kBuffer.getBytes(), 0, s2kBuffer.length() > totalSalt ? totalSalt : s2kBuffer.length());
					totalSalt -= s2kBuffer.length();
				}
			}
				
			Asn1Names.digestFinish(digest, digestBuffer, 0);
			Asn1Names.digestResult(digest, digestBytes);

			nullPad++;
		}

		// Only (keySizeBits + 7) / 8 bytes are kept, e.g. 16 for 128 bits.
		result.append(digestBytes.getBytes(), (keySizeBits + 7) / 8);
	}

	@Override
	public String toString()
	{
		// Reuses one buffer; types other than 0, 1 and 3 return a fixed text instead.
		description.clear();
		description.setText("Type: ");
		
		if (s2kType == 0)
		{
			description.append("Simple S2K");
		}
		else if (s2kType == 1)
		{
			description.append("Salted S2K");
		}
		else if (s2kType == 3)
		{
			description.append("Iterated and Salted S2K");
		}
		else
		{
			return "Unknown S2K!!!";
		}
		
 		if (s2kType >= 0)
		{
			description.append(", Hash: ");
			description.append(Asn1Names.hashAlgorithmName(hashAlgorithm));
		}

		if (s2kType >= 1)
		{
			description.append(", Salt: ");
			Asn1Names.appendHex(salt.getBytes(), salt.length(), description);
		}

		if (s2kType == 3)
		{
			description.append(", Count: ");
			description.append(iterationCount);
			description.append(", real is: ");
			description.append(16 + (iterationCount & 0xF) << ((iterationCount >> 4) + 6));
		}

		return description.getText();
	}

	private int s2kType;

	private int hashAlgorithm;

	private int iterationCount;

	private TextBuffer salt = new TextBuffer();

	private TextBuffer description = new TextBuffer();

	/**
	 * Defaults to iterated type 3, hash code 2, count 96 and an 8-byte salt from
	 * Asn1Names.generateSalt.
	 */
	public StringToKey()
	{
		s2kType = 3; // iterated
		hashAlgorithm = 2;
		iterationCount = 96;

		salt.clear();
		Asn1Names.generateSalt(salt, 8);
	}
}
