/*
 * Decrypts a CMS enveloped-data message as a stream. update gathers the first 512 bytes to decide
 * whether the input is base64 text, decodes it if so, and feeds it to a CmsParser, keeping any
 * bytes the parser leaves for the next call. write receives content bytes and builds the decryptor
 * on first use: it matches a RecipientInfo to one of the recipient Message ids, unwraps the
 * RSA-encrypted content key and creates the symmetric decryptor. It then decrypts in large chunks
 * while holding back a tail block. finish flushes every buffer and decrypts the final block, and
 * each decrypted chunk goes to the ProcessingListener.
 */
package GarnoRio;

import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

class EnvelopedDataDecryptor implements ByteSink
{
	/**
	 * Candidate recipient ids. The constructor's id comes first and addRecipient appends more;
	 * initCipher tries them in this order.
	 */
	private Vector recipients = new Vector();
	private ProcessingListener output = null;

	private CmsParser parser = null;

	/**
	 * Null until the first write calls initCipher, and finish uses it afterwards.
	 */
	private CipherParameters cipher = null;

	/**
	 * Maps attribute OIDs to short labels such as CN or OU for the issuer text that
	 * matchesRecipient builds.
	 */
	protected Hashtable oidNames = new Hashtable();

	/**
	 * Number of valid bytes at the start of keyBuffer, which is the tail that processBlock holds
	 * back for the final block.
	 */
	private int bufferedLength = 0;

	/**
	 * Sized to one cipher block in initCipher. It holds the undecrypted tail between processBlock
	 * calls, not a key.
	 */
	private byte[] keyBuffer = null;

	/**
	 * Bytes the parser did not consume on the last update call; they are placed in front of the
	 * next input.
	 */
	private byte[] pendingBytes = new byte[0];

	private int inputLength = 0;
	/**
	 * Content bytes collect here until a write would reach 65536 bytes, so processBlock runs on
	 * large chunks.
	 */
	private byte[] inputBuffer = new byte[65536];

	/**
	 * firstBlock and headerBuffer together gather input until at least 512 bytes are available for
	 * the base64 test; headerBuffer becomes null once it has been used.
	 */
	private boolean firstBlock = true;
	private BoundedBuffer headerBuffer = new BoundedBuffer();

	/**
	 * Stays null for binary input. Once set, every later update decodes through it, so its state
	 * carries across calls.
	 */
	private Base64Stream decoder = null;

	/**
	 * algorithmOid is set by initCipher. recipientSerialNumber and recipientSubject, when
	 * non-empty, name a configured certificate that takes precedence over the serials of the
	 * recipient ids.
	 */
	private String algorithmOid;
	private String recipientSerialNumber;
	private String recipientSubject = "";

	/**
	 * Scratch buffer that each processBlock call resets and refills.
	 */
	private BoundedBuffer workBuffer = new BoundedBuffer();

	private SmimeCallback listener;

	EnvelopedDataDecryptor(SmimeCallback owner, ProcessingListener output, Message recipientDigitalId, String recipientSerialNumber, String recipientCert)
	{
		this.listener = owner;

		this.output = output;

		recipients.clear();
		recipients.add(recipientDigitalId);

		parser = new CmsParser(this);

		this.recipientSerialNumber = recipientSerialNumber;
		this.recipientSubject = recipientCert;

		DnNameRegistry.register(oidNames, "1.2.840.113549.1.9.1", "E");
		DnNameRegistry.register(oidNames, "2.5.4.3", "CN");
		DnNameRegistry.register(oidNames, "2.5.4.6", "C");
		DnNameRegistry.register(oidNames, "2.5.4.7", "L");
		DnNameRegistry.register(oidNames, "2.5.4.8", "S");
		DnNameRegistry.register(oidNames, "2.5.4.9", "STREET");
		DnNameRegistry.register(oidNames, "2.5.4.10", "O");
		DnNameRegistry.register(oidNames, "2.5.4.11", "OU");
		DnNameRegistry.register(oidNames, "2.5.4.12", "T");
		DnNameRegistry.register(oidNames, "2.5.4.17", "PostalCode");

		// Throws code 222 when the id is null or has no subject. Throws 201 when none of the
		// configured serial, the configured certificate or the id's own serial is non-empty, since
		// nothing could then match a RecipientInfo; one non-empty value is enough.
		if (recipientDigitalId == null || !recipientDigitalId.hasSubject())
		{
			throw new CryptoException2(222, "No digital id was specified.");
		}
		else
		{
			String myRecipientDigitalIdSerial = recipientDigitalId.getSerialHex();
			if ((recipientSerialNumber == null || recipientSerialNumber.length() == 0) && (recipientCert == null || recipientCert.length() == 0) && (myRecipientDigitalIdSerial == null || myRecipientDigitalIdSerial.length() == 0))
			{
				throw new CryptoException2(201, "No recipient info could be matched with this certificate.  Please select another certificate or set the RecipientCert configuration.");
			}
		}
	}
	/**
	 * Appends another candidate id. initCipher scans the ids in insertion order, and when a
	 * configured serial matches it pairs that serial with the last id in the vector.
	 */
	public void addRecipient(Message digitalId)
	{
		recipients.add(digitalId);
	}

	/**
	 * Null until initCipher has run on the first write.
	 */
	public String getAlgorithmOid()
	{
		return algorithmOid;
	}

	/**
	 * Returns how many bytes the parser consumed from the pending bytes plus this input (after any
	 * base64 decoding), or 0 while the first 512 bytes are still being gathered. Unconsumed bytes
	 * stay in pendingBytes, so they are not lost between calls.
	 */
	public int update(byte[] buf, int offset, int len)
	{
		if (firstBlock)
		{
			if (headerBuffer != null)
			{
				// accumulate data until headers are read
				headerBuffer.write(buf, offset, len);

				// we should have the headers now
				if (headerBuffer.size() < 512)
				{
					// Nothing reaches the parser until 512 bytes have gathered; finish replays any
					// shorter input.
					return 0;
				}

				buf = headerBuffer.toByteArray();
				offset = 0;
				len = buf.length;

				// Clearing the buffer makes later calls, and the replay from finish, skip this
				// step.
				headerBuffer = null;
			}

			// check to see if the block is base64-encoded
			if (SmimeMessage.looksLikeText(buf, offset, len))
			{
				// The text test runs once, on the first block, and its result holds for the rest
				// of the stream.
				decoder = new Base64Stream();
			}

			firstBlock = false;
		}

		if (decoder != null)
		{
			byte[] temp = decoder.decode(buf, offset, len);

			buf = temp;
			offset = 0;
			len = buf.length;
		}

		// compose original data with pending data
		byte[] data = new byte[pendingBytes.length + len];
		// Example: 3 pending bytes and 10 new ones make 13. If consume returns 8, the last 5
		// become the new pendingBytes.
		System.arraycopy(pendingBytes, 0, data, 0, pendingBytes.length);
		System.arraycopy(buf, offset, data, pendingBytes.length, len);

		int processed = parser.consume(data, 0);

		pendingBytes = new byte[data.length - processed];
		System.arraycopy(data, processed, pendingBytes, 0, data.length - processed);

		return processed;
	}

	/**
	 * Builds the decryptor lazily, so the parser must have filled contentInfo before the first
	 * content bytes arrive. Small writes are copied into inputBuffer. Once the buffered bytes plus
	 * len would reach its 65536-byte size, both are merged and decrypted together. Example: with
	 * 65000 bytes buffered, a 600-byte write makes 65600 ≥ 65536, so a 65600-byte array goes to
	 * processBlock and the buffer empties.
	 */
	public void write(byte[] buf, int offset, int len)
	{
		if (cipher == null)
		{
			initCipher();
		}

		if (this.inputLength + len >= this.inputBuffer.length)
		{
			byte[] merge = new byte[this.inputLength + len];
			System.arraycopy(this.inputBuffer, 0, merge, 0, this.inputLength);
			System.arraycopy(buf, offset, merge, this.inputLength, len);
			processBlock(merge, 0, merge.length);

			this.inputLength = 0;
		}
		else
		{
			System.arraycopy(buf, offset, this.inputBuffer, this.inputLength, len);
			this.inputLength += len;
		}
	}

	/**
	 * Walks the issuer RDNs of the given value. An RDN matches when it has at least one attribute
	 * and every attribute value occurs as a substring of providerName, and the result is true if
	 * any RDN matches. Each attribute is also written as label=value and placed in front of
	 * algorithmResultOut[0], so the text lists attributes in reverse order: C=US followed by
	 * CN=Foo gives "CN=Foo, C=US". The out slot must hold a non-null string on entry.
	 */
	private static boolean matchesRecipient(String providerName, X500Name serialNumber, Hashtable oidNames, String[] algorithmResultOut)
	{
		boolean found = false;

		Vector rdns = serialNumber.issuer.rdnSequence.rdns;

		for (int i = 0; i < rdns.size(); i++)
		{
			Vector attributes = ((RelativeDistinguishedName) rdns.get(i)).attributes;

			boolean currentStatus = (attributes.size() > 0);

			for (int j = 0; j < attributes.size(); j++)
			{
				AttributeTypeAndValue attribute = (AttributeTypeAndValue) attributes.get(j);

				String name = attribute.type.oid;
				String value = "";

				// BMPString
				if (attribute.value.tag == 30)
				{
					// Tag 30 is the ASN.1 BMPString, read as UTF-16BE; every other tag goes
					// through toAsciiString.
					value = Base64Codec3.decodeString(attribute.value.bytes, "UTF-16BE");
				}
				else
				{
					value = Base64Codec3.toAsciiString(attribute.value.bytes);
				}

				// An empty value counts as found, because indexOf of an empty string returns 0.
				if (providerName.indexOf(value) == -1)
				{
					currentStatus = false;
				}

				// OIDs without a registered label stay in dotted form.
				if (DnNameRegistry.lookup(oidNames, name) != null)
				{
					name = (String)DnNameRegistry.lookup(oidNames, name);
				}

				algorithmResultOut[0] = name + "=" + value + (algorithmResultOut[0].length() > 0 ? ", " + algorithmResultOut[0] : algorithmResultOut[0]);
			}

			found |= currentStatus;
		}

		return found;
	}

	/**
	 * Runs on the first write. It settles which certificate to look for, validates the parsed
	 * EnvelopedContent, extracts the IV, picks a RecipientInfo, unwraps the content key with RSA
	 * and creates the decryptor. Any Exception raised in these steps is rethrown as a
	 * StreamException with code 192 and the described cause.
	 */
	private void initCipher()
	{
		String configurationSubject = "";
		BigInteger configurationSerial = null;

		try
		{
			// A configured serial takes priority over a configured subject. Either one resolves to
			// a certificate whose subject and serial drive the matching below.
			if (recipientSerialNumber != null && recipientSerialNumber.length() > 0)
			{
				Message certCfg = new Message(7, recipientSerialNumber, "", "*");
				configurationSubject = certCfg.getSubject();
				configurationSerial = new BigInteger(certCfg.getSerialHex(), 16);
			}
			else if (recipientSubject != null && recipientSubject.length() > 0)
			{
				Message certCfg = new Message(6, recipientSubject, "", "*");
				configurationSubject = certCfg.getSubject();
				configurationSerial = new BigInteger(certCfg.getSerialHex(), 16);
			}
			else
			{
				// Without configuration, at least one recipient id must carry a serial number,
				// otherwise no RecipientInfo could match.
				boolean found = true;

				for (int i = 0; found && i < recipients.size(); i++)
				{
					found = Base64Codec3.isNullOrEmpty(((Message) recipients.get(i)).getSerialHex());
				}

				if (found)
				{
					throw new CryptoException2(201, "No recipient info could be matched with this certificate.  Please select another certificate or set the RecipientCert configuration.");
				}
			}

			if (!(parser.contentInfo.content instanceof EnvelopedContent))
			{
				throw new CryptoException2(193, "Data is not encrypted data!");
			}

			EnvelopedContent envelopedData = (EnvelopedContent) parser.contentInfo.content;

			// Only plain id-data is accepted as the inner content type.
			if (!envelopedData.encryptedContentInfo.contentType.oid.equals("1.2.840.113549.1.7.1"))
			{
				throw new CryptoException2(193, "Unrecognized encrypted content type.");
			}

			algorithmOid = envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.oid;

			if (!algorithmOid.equals("1.2.840.113549.3.7") /*3des*/
				&& !algorithmOid.equals("1.2.840.113549.3.2") /*rc2*/
				&& !algorithmOid.equals("1.2.840.113549.3.4") /*rc4*/
				&& !algorithmOid.equals("1.3.14.3.2.7") /*des*/
				&& !algorithmOid.equals("2.16.840.1.101.3.4.1.2") /*aes-128*/
				&& !algorithmOid.equals("2.16.840.1.101.3.4.1.22") /*aes*/
				&& !algorithmOid.equals("2.16.840.1.101.3.4.1.42") /*aes*/
				)
			{
				throw new CryptoException2(194, "Unrecognized encryption algorithm.");
			}

			Codec algorithmParameters = envelopedData.encryptedContentInfo.contentEncryptionAlgorithm.parameters;
			byte[] encodedIv = null;

			// DES, 3DES and every AES OID carry the IV directly as the parameter bytes. RC2 wraps
			// it in a parameter structure that IvReader reads. RC4 has none, so encodedIv stays
			// null.
			if (!algorithmOid.equals("1.2.840.113549.3.7") && !algorithmOid.equals("1.3.14.3.2.7") && !algorithmOid.startsWith("2.16.840.1.101.3.4.1"))
			{
				if (algorithmOid.equals("1.2.840.113549.3.2"))
				{
					byte[] rc2Parameters = algorithmParameters.getEncoded();

					IvReader reader = new IvReader();
					reader.load(rc2Parameters);
					encodedIv = reader.octets.bytes;
					reader.reset();
				}
			}
			else
			{
				encodedIv = algorithmParameters.bytes;
			}

			// AES requires a 16-byte IV and the other block ciphers require 8 bytes. RC4 skips
			// both checks, which also keeps its null IV from being dereferenced.
			if (algorithmOid.startsWith("2.16.840.1.101.3.4.1") && encodedIv.length != 16)
			{
				throw new CryptoException2(192, "Length of initialization vector must be 16.");
			}
			else if (!algorithmOid.equals("1.2.840.113549.3.4") && !algorithmOid.startsWith("2.16.840.1.101.3.4.1") && encodedIv.length != 8)
			{
				throw new CryptoException2(192, "Length of initialization vector must be 8.");
			}
			else if (envelopedData.recipientInfos.size() == 0)
			{
				throw new CryptoException2(192, "No RecipientInfos specified!");
			}

			RecipientInfo recipientInfo = null;

			int recipientIndex = -1;
			int myRecipientDigitalIdIndex = -1;

			String recipientIssuer = "";

			for (int i = 0; i < envelopedData.recipientInfos.size(); i++)
			{
				byte[] recipientCert = ((RecipientInfo) envelopedData.recipientInfos.get(i)).issuerAndSerial.serialNumber.bytes;

				// Going through BigInteger puts the serial in the same two's-complement form that
				// toByteArray gives the configured serial. The bytes 8F and 00 8F both become 00
				// 8F, so leading zeros and sign bytes don't upset the comparison.
				byte[] encodedBytes = new BigInteger(1, recipientCert).toByteArray();
				String issuerSerial = new BigInteger(1, recipientCert).toString(16).toUpperCase();
				// The hex form is padded to an even length for display: 0x123 prints as 0123.
				issuerSerial = (issuerSerial.length() % 2 == 1 ? "0" + issuerSerial : issuerSerial);

				String[] response = new String[] { "" };

				boolean found = false;
				boolean providerFound = false;

				// A configured serial wins outright and is paired with the last recipient id. The
				// issuer check still runs so that the response text gets filled.
				if (configurationSerial != null && arraysEqual(encodedBytes, configurationSerial.toByteArray()))
				{
					found = true;
					providerFound = matchesRecipient(configurationSubject, ((RecipientInfo) envelopedData.recipientInfos.get(i)).issuerAndSerial, oidNames, response);
					recipientIndex = i;
					myRecipientDigitalIdIndex = recipients.size() - 1;
				}
				else
				{
					// Otherwise each recipient id that has a serial is compared. A serial match is
					// remembered even if its issuer check fails, and the scan stops at the first
					// id whose issuer also matches.
					for (int j = 0; j < recipients.size(); j++)
					{
						Message controlCfg = (Message) recipients.get(j);
						String serialNumber = controlCfg.getSerialHex();
						if (Base64Codec3.isNullOrEmpty(serialNumber))
						{
							continue;
						}
						configurationSerial = new BigInteger(serialNumber, 16);
						if (arraysEqual(encodedBytes, configurationSerial.toByteArray()))
						{
							found = true;
							recipientIndex = i;
							myRecipientDigitalIdIndex = j;
							configurationSubject = controlCfg.getSubject();
							providerFound = matchesRecipient(configurationSubject, ((RecipientInfo) envelopedData.recipientInfos.get(i)).issuerAndSerial, oidNames, response);
							if (providerFound)
							{
								break;
							}
						}
					}
				}

				// When no serial matched, the issuer text for this RecipientInfo is still built
				// against the current subject, for the listener and the error message.
				if (Base64Codec3.isNullOrEmpty(response[0]))
				{
					providerFound = matchesRecipient(configurationSubject, ((RecipientInfo) envelopedData.recipientInfos.get(i)).issuerAndSerial, oidNames, response);
				}

				// The listener hears about every RecipientInfo examined, up to and including the
				// chosen one.
				if (listener != null)
				{
					listener.onRecipientInfo(response[0], issuerSerial, algorithmOid);
				}

				if (found && providerFound)
				{
					recipientInfo = (RecipientInfo) envelopedData.recipientInfos.get(i);

					break;
				}

				// Entries that were not chosen are collected for the message reported when no
				// certificate fits.
				recipientIssuer += "\r\nRecipient SerialNumber: " + issuerSerial + ";  ";
				recipientIssuer += "Recipient Issuer: " + response[0] + "";
			}

			// A serial match whose issuer check failed is still used as a fallback; the last such
			// index wins.
			if (recipientInfo == null && recipientIndex != -1)
			{
				recipientInfo = (RecipientInfo) envelopedData.recipientInfos.get(recipientIndex);
			}

			// The full list of usable certificates goes only to onError, and the thrown message
			// points the caller there.
			if (recipientInfo == null)
			{
				String errorMessage = "This certificate cannot be used to decrypt this message. The message can be decrypted with one of the following certificates:" + recipientIssuer;

                if (listener != null)
                {
                    listener.onError(201, errorMessage);
                }

                throw new CryptoException2(201, "This certificate cannot be used to decrypt this message. Check the error event for more detailed information.");
            }

			// Only RSA key transport is supported for the content-encryption key.
			if (!recipientInfo.keyEncryptionAlgorithm.algorithm.oid.equals("1.2.840.113549.1.1.1"))
			{
				throw new CryptoException2(194, "Unrecognized secret key encryption algorithm. Please use RSA.");
			}

			byte[] rawEncryptedData = recipientInfo.encryptedKey.bytes;
			Message myRecipientDigitalId = (Message) recipients.get(myRecipientDigitalIdIndex);

			// The matched id's modulus and exponent decrypt the wrapped key, which gives the raw
			// symmetric key.
			byte[] keyData = RsaUnwrap.unwrap(rawEncryptedData, myRecipientDigitalId.getModulus(), myRecipientDigitalId.getExponent());

			SymmetricAlgorithm engine = null;

			if (algorithmOid.equals("1.2.840.113549.3.7")) /*3des*/
			{
				engine = CipherFactory.create("3des");
			}
			else if (algorithmOid.equals("1.2.840.113549.3.2")) /*rc2*/
			{
				engine = CipherFactory.create("rc2");
			}
			else if (algorithmOid.equals("1.3.14.3.2.7")) /*des*/
			{
				engine = CipherFactory.create("des");
			}
			else if (algorithmOid.equals("1.2.840.113549.3.4")) /*rc4*/
			{
				engine = CipherFactory.create("rc4");
			}
			else if (algorithmOid.startsWith("2.16.840.1.101.3.4.1")) /*aes*/
			{
				engine = CipherFactory.create("aes");
			}

			CipherFactory.init(engine, 2);

			this.cipher = engine.createDecryptor(keyData, encodedIv);

			// One block of room for the tail that processBlock holds back and finish decrypts.
			keyBuffer = new byte[cipher.getBlockSize()];
		}
		catch (Exception e)
		{
			throw new StreamException(192, "Unable to decrypt message: " + CryptoException2.describe(e));
		}
	}

	/**
	 * Flushes in order. Header bytes that never reached 512 are replayed through update, and the
	 * rest of inputBuffer is decrypted. The parser must then report finished, else code 447 is
	 * thrown. The held-back tail goes through transformFinalBlock, and its output is the last
	 * chunk sent on.
	 */
	public void finish()
	{
		if (firstBlock && this.headerBuffer != null && this.headerBuffer.size() > 0)
		{
			byte[] tempBytes = this.headerBuffer.toByteArray();
			// Clearing headerBuffer first makes update skip gathering and go straight to the
			// base64 test and parsing.
			this.headerBuffer = null;
			this.update(tempBytes, 0, tempBytes.length);
		}

		if (this.inputLength > 0)
		{
			this.processBlock(this.inputBuffer, 0, this.inputLength);
		}

		if (!parser.finished)
		{
			throw new StreamException(447, "No more data.");
		}
		else
		{
			byte[] data = null;

			try
			{
				data = cipher.transformFinalBlock(keyBuffer, 0, bufferedLength);
			}
			catch (Exception e)
			{
				throw new StreamException(192, "Could not decode message.");
			}

			output.onData(data, 0, data.length);
		}
	}

	/**
	 * Places the tail kept from the previous call in front, then decrypts everything except a new
	 * tail. The new tail is the remainder modulo the block size, or one whole block when the
	 * length divides evenly, so a full final block is kept for finish. Example with 8-byte blocks:
	 * 8 kept plus 20 new make 28, and 28 % 8 = 4, so 24 bytes are decrypted and 4 are kept. A
	 * length of 32 would decrypt 24 and keep 8.
	 */
	private void processBlock(byte[] buf, int offset, int len)
	{
		this.workBuffer.reset();
		this.workBuffer.write(keyBuffer, 0, bufferedLength);
		this.workBuffer.write(buf, offset, offset + len);

		int length = this.workBuffer.size();
		this.bufferedLength = length % cipher.getBlockSize();
		this.bufferedLength = (this.bufferedLength > 0 ? this.bufferedLength : cipher.getBlockSize());

		System.arraycopy(this.workBuffer.toByteArray(), length - bufferedLength, keyBuffer, 0, bufferedLength);

		byte[] tempData = new byte[length - bufferedLength];
		int processedBytes = 0;

		try
		{
			processedBytes = cipher.transformBlock(this.workBuffer.toByteArray(), 0, length - bufferedLength, tempData, 0);
		}
		catch (Exception e)
		{
			throw new StreamException(220, "Unknown crypto error: " + CryptoException2.describe(e));
		}

		// Only the bytes the cipher reports as produced are forwarded.
		output.onData(tempData, 0, processedBytes);
	}

	/**
	 * Two nulls count as equal. Otherwise the lengths and every byte must match.
	 */
	public static boolean arraysEqual(byte[] a, byte[] b)
	{
		if (a == null && b == null)
		{
			return true;
		}
		else if (a == null || b == null)
		{
			return false;
		}
		else if (a.length != b.length)
		{
			return false;
		}

		for (int i = 0; i < a.length; i++)
		{
			if (a[i] != b[i])
			{
				return false;
			}
		}

		return true;
	}
}
