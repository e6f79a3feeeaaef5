/*
 * Processes an incoming MIME message through up to four stages: decryption, decompression,
 * signature verification and output. Decompression runs either before verification or on the
 * verified content. process reads the input in chunks and passes them to the decryptor, or
 * directly to writeDecrypt. The decryptor, decompressor and verifier are each constructed with
 * this object as listener, and data moves on through writeDecrypt, writeDecompress, writeVerify
 * and writeOutput. currentHeaders is shared by all stages: when a stage begins, stripHeaders
 * collects that layer's MIME headers into it up to the first blank line and marks the stage's
 * header step done. After the input ends, process finishes each stage in data-flow order,
 * completes the digest, and flushes the output.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

class SmimeMessage extends AbstractMessage implements ProcessingListener {
	private boolean strictMime = false;
    /**
     * Selects the hash in initDigest: 1 sha1, 2 md5, 3 sha-224, 4 sha-256, 5 sha-384, 6 sha-512.
     * Zero means no digest is computed.
     */
    private int digestAlgorithm = 0;
	private boolean compressedInput = false;
	/**
	 * False when the compressed layer is found before any verifier exists, so it is fed from
	 * writeDecrypt. True when it is found inside verified content, so it is fed from writeVerify
	 * and its output is logged in writeOutput.
	 */
	private boolean decompressFirst = false;
	private boolean convertLineEndings = true;
	
	private boolean decryptStarted = false;
	private boolean decompressStarted = false;
	private boolean decryptDone = false;
	private boolean verifyDone = false;
	private boolean digestDone = false;
	private boolean transformEnabled = true;
	private boolean outputPending = false;
	private boolean encryptionExpected = false;
	private boolean signatureExpected = false;
    private boolean signedStarted = false;

	/**
	 * Filled by the verifier for signed content, or by finishDigest otherwise.
	 */
	private byte digestValue[] = new byte[0];
	
	private String headersBeforeDecompress = "";
	private String currentHeaders = "";
	private String contentName = "";
	private String headersBeforeDecrypt = "";
	private String decryptedContent = "";
	private String contentTypeHeader = "";
	private String recipientId = "";
	private String recipientFile = "";
	private String signerName = "";
	private String headersBeforeVerify = "";
	private String signerInfo = "";

	private OutputStream output = null;
	private Certificate2 certificate = null;
	private Vector certificateList = null;
	private Certificate2 rolloverCertificate = null;

	private Vector signerCerts = null;
	private CertStore digest = null;

	private EnvelopedDataDecryptor decryptor = null;
	private DecompressStream decompressor = null;
	private VerifierStream verifier = null;
	/**
	 * Ensures the base64 check on headers happens only on the first writeOutput that gets past
	 * header stripping.
	 */
	private boolean firstWrite = true;
	private Base64Stream base64Decoder = null;
	private boolean checkCertChain = false;

    private DebugLogger debugSink = null;
	private SmimeCallback context = null;

    /**
     * With all three flags false, headers are not inspected strictly and neither encryption nor a
     * signature is required.
     */
    SmimeMessage(SmimeCallback ctx, Object mutex, OutputStream out) {
		this(ctx, mutex, out, false, false, false);
	}

	SmimeMessage(SmimeCallback ctx, Object mutex, OutputStream out, boolean strictMode, boolean encryptionPresent, boolean signaturePresent) {
		super(mutex);

		context = ctx;
		output = out;
		strictMime = strictMode;
		encryptionExpected = encryptionPresent;
		signatureExpected = signaturePresent;
	}

	public void setCertificate(Certificate2 cert) {
		certificate = cert;
	}

	public void setRolloverCertificate(Certificate2 cert) {
		rolloverCertificate = cert;
	}

	/**
	 * Presetting this forces the decryption stage in process regardless of headers.
	 */
	public void setDecryptStarted(boolean value) {
		decryptStarted = value;
	}

	public String getDecryptedContent() {
		return decryptedContent;
	}

	public String getHeaders() {
		return currentHeaders;
	}

	public void setTransformEnabled(boolean enable) {
		transformEnabled = enable;
	}

	public void setRecipientId(String id) {
		recipientId = id;
	}

	public void setRecipientFile(String file) {
		recipientFile = file;
	}

	public String getSignerInfo() {
		return signerInfo;
	}

	/**
	 * Presetting this forces the verifier to start and also makes process skip finishDigest.
	 */
	public void setSignedStarted(boolean value) {
		signedStarted = value;
	}
	
	public Certificate2 getSignerCertificate() {
		Certificate2 cert = null;
		if(verifier != null) cert = verifier.getSignerCertificate();
		return cert;
	}

	/**
	 * Forwards the list to a running verifier. Otherwise the list is kept and passed to the
	 * verifier's constructor when it is created.
	 */
	public void setCertificateList(Vector certs) {
		certificateList = certs;
		if(verifier != null) verifier.setCertificateList(certs);
	}

	public Vector getSignerCerts() {
		return signerCerts;
	}

	/**
	 * Decryption starts only if decryptStarted is already set, or if strictMime is on and the
	 * headers contain both "application/pkcs7-mime" and "enveloped-data". In non-strict mode the
	 * headers are never examined here.
	 */
	public void process(String headers, InputStream input) {
        currentHeaders = headers;
		logHeader(".input", "==Headers==\r\n" + headers);

		//If the header is S/MIME content, prepare for decryption
		if(!decryptStarted && (!strictMime
			|| currentHeaders.toLowerCase().indexOf("application/pkcs7-mime") == -1
			|| currentHeaders.toLowerCase().indexOf("enveloped-data") == -1)) {
			if(encryptionExpected) {
			throw new CryptoException2(773,
						"Encryption was expected, and an unencrypted message was received.");
			}
		}
		else {
			headersBeforeDecrypt = currentHeaders;
			decryptStarted = true;
			decryptor = new EnvelopedDataDecryptor(context, this,
								certificate, recipientId, recipientFile);

	        // Add second certificate for encryption rollover
	        if(rolloverCertificate != null) decryptor.addRecipient(rolloverCertificate);

			logHeader(".input", "==Decryptor==\r\n   Cert         : "
									+ (certificate == null ? "Null" : "Issuer(" +
																certificate.getIssuer() +
																") SeriNum(" +
																certificate.getSerialNumber() +
																") Subject(" +
																certificate.getSubject() + ")")
									+ "\r\n   RecipientCert: " 
									+ recipientId
									+ "\r\n   RecipCertFile: "
									+ recipientFile
									+ "\r\n   RolloverCert : "
									+ (rolloverCertificate == null ? "Null" : "Issuer(" +
																			rolloverCertificate.getIssuer() +
																			") SeriNum(" +
																			rolloverCertificate.getSerialNumber() +
																			") Subject(" +
																			rolloverCertificate.getSubject() + ")")
									);
			// Cleared so that stripHeaders collects the decrypted layer's own headers from the
			// start.
			currentHeaders = "";
			initDigest();
		}
 
		logHeader(".input", "\r\n\r\n==Input Content==\r\n");
 
		// One 256 KiB buffer, reused for every read. The loop ends when read returns zero or -1.
		byte buffer[] = new byte[262144];
 
		try {
			int bytesRead;
 
			while((bytesRead = input.read(buffer)) > 0) {
				logBytes(".input", buffer, 0, bytesRead);
				logHeader(".debug", "\r\n===Read " + bytesRead + " bytes===\r\n");
				logBytes(".debug", buffer, 0, bytesRead);

				if (decryptor != null) {
					decryptor.update(buffer, 0, bytesRead);
				}
				else {
					writeDecrypt(buffer, 0, bytesRead);
				}

				processEvents(0);
			}
	
			if(decryptor != null) {
				logHeader(".debug", "\r\n===Start decryptor.finish()===\r\n");
	            decryptor.finish();
				logHeader(".debug", "\r\n===End decryptor.finish()===\r\n");
				// Kept as decryptedContent, which is what getAlgorithm returns.
				decryptedContent = decryptor.getAlgorithmOid();
			}

			// finish the decompressor here if it runs before verification
	        if(!decompressFirst && decompressor != null) decompressor.finish();

	        // finish the verifier and collect its results
			if(verifier != null) {
				verifier.finish();
				signerName = verifier.getSignerName();
				signerCerts = verifier.getSignerCerts();
				digestValue = verifier.getDigest();
				signerInfo = verifier.getSignerInfo();
			}
 
			// finish the decompressor here if it runs after verification
	        if(decompressFirst && decompressor != null) decompressor.finish();

			// finish calculating the hash if the message was not signed
			if(!signedStarted) finishDigest();
			finishMessage();
			if(output != null) {
				try {
					output.flush();
				}
				catch(IOException err) {
					throw new CryptoException2(304,
									"Error writing data (" + CryptoException2.formatException(err, true) +
									").");
				}
			}
		}
		catch(IOException e) {
			throw new CryptoException2(e);
		}
	}

	/**
	 * Receives decrypted bytes, or the raw input when there is no decryptor.
	 */
	public void writeDecrypt(byte data[], int offset, int length) {

		int dataOffset = offset;
		int dataLength = length;
		byte dataBytes[] = data;

		if(decryptor != null) logBytes(".decrypt", dataBytes, dataOffset, dataLength);

		// If the decryption transform just started, remove the headers
		if(decryptStarted && !decryptDone && transformEnabled) {
			dataBytes = stripHeaders(dataBytes, dataOffset, dataLength);
			dataOffset = 0;
			dataLength = dataBytes.length;
			if(!decryptDone) return;
		}

		//If the content is compressed and not yet verified, start decompressing it.
		if(decompressor == null && verifier == null
			&& currentHeaders.toLowerCase().indexOf("application/pkcs7-mime") != -1
			&& currentHeaders.toLowerCase().indexOf("compressed-data") != -1) {
			headersBeforeDecompress = currentHeaders;
			compressedInput = true;
			decompressFirst = false;
			decompressor = new DecompressStream(this, currentHeaders, decompressFirst);
			currentHeaders = "";
			initDigest();
		}

		//If the decompressor runs before verification, feed it; otherwise pass the data on.
		if(!decompressFirst && decompressor != null) {
			decompressor.write(dataBytes, dataOffset, dataLength);
		}
		else {
			writeDecompress(dataBytes, dataOffset, dataLength);
		}
	}

	/**
	 * Receives decompressor output when decompression runs first, or writeDecrypt's data
	 * otherwise.
	 */
	public void writeDecompress(byte data[], int offset, int length) {
		int dataOffset = offset;
		int dataLength = length;
		byte dataBytes[] = data;

		//Log the decompressed output when the decompressor runs before verification.
		if(!decompressFirst && decompressor != null) {
			logBytes(".decompress", dataBytes, dataOffset, dataLength);
		}

		// If the decompression transform just started, remove the compress headers
		if(compressedInput && !decompressFirst && !decompressStarted
			&& transformEnabled) {
			dataBytes = stripHeaders(dataBytes, dataOffset, dataLength);
			dataOffset = 0;
			dataLength = dataBytes.length;
			if(!decompressStarted) return;
		}

        // Start verifier if the content is signed
		if(verifier == null) {
			if(!signedStarted
				&& (!strictMime
				|| (currentHeaders.toLowerCase().indexOf("multipart/signed") == -1
					&& currentHeaders.toLowerCase().indexOf("signed-data") == -1))) {
				if(signatureExpected) {
					throw new CryptoException2(773, "A signature was expected and not provided.");
				}
			}
			else {
				headersBeforeVerify = currentHeaders;
	            signedStarted = true;
				verifier = new VerifierStream(context, this, certificateList, currentHeaders);
				verifier.setCheckCertChain(checkCertChain);
				currentHeaders = "";
			}
		}

		if(verifier != null) {
			verifier.write(dataBytes, dataOffset, dataLength);
		}
		else {
			writeVerify(dataBytes, dataOffset, dataLength);
		}
	}

	/**
	 * Receives verified content from the verifier, or writeDecompress's data when nothing is
	 * signed.
	 */
	public void writeVerify(byte data[], int offset, int length) {
		int dataOffset = offset;
		int dataLength = length;
		byte dataBytes[] = data;

		if(verifier != null) logBytes(".verify", dataBytes, dataOffset, dataLength);

		// If the verification transform just started, remove the verify headers
		if(signedStarted && !verifyDone && transformEnabled) {
			dataBytes = stripHeaders(dataBytes, dataOffset, dataLength);
			dataOffset = 0;
			dataLength = dataBytes.length;
			if(!verifyDone) return;
		}

		//If the verified content is compressed, then decompress it
		if(decompressor == null && verifier != null
			&& currentHeaders.toLowerCase().indexOf("application/pkcs7-mime") != -1
			&& currentHeaders.toLowerCase().indexOf("compressed-data") != -1) {
			headersBeforeDecompress = currentHeaders;
			compressedInput = true;
			decompressFirst = true;
			decompressor = new DecompressStream(this, currentHeaders, decompressFirst);
			currentHeaders = "";
			initDigest();
		}

		//If the decompressor runs after verification, feed it; otherwise send the data to writeOutput.
		if(decompressFirst && decompressor != null) {
			decompressor.write(dataBytes, dataOffset, dataLength);
		}
		else {
			writeOutput(dataBytes, dataOffset, dataLength);
		}
	}

	/**
	 * The last stage: it strips post-verification compression headers, updates the digest, decodes
	 * base64 and writes to output.
	 */
	public void writeOutput(byte data[], int offset, int length) {
		int dataOffset = offset;
		int dataLength = length;
		byte dataBytes[] = data;

		if(decompressFirst && decompressor != null) {
			logBytes(".decompress", dataBytes, dataOffset, dataLength);
		}

		// If the decompression transform just started, remove the compress headers
		if(decompressFirst && !decompressStarted && transformEnabled) {
			dataBytes = stripHeaders(dataBytes, dataOffset, dataLength);
			dataOffset = 0;
			dataLength = dataBytes.length;
			if(!decompressStarted) return;
		}

		// Hashing happens only for unsigned content with an algorithm selected. The headers plus a
		// blank line are hashed once, before the first body bytes.
		if(!signedStarted && digestAlgorithm != 0) {
			if(!digestDone) {
				updateDigest(ByteUtil.toAsciiBytes(currentHeaders + "\r\n" + "\r\n"));
				digestDone = true;
			}
			dataBytes = ByteUtil.copyRange(dataBytes, dataOffset, dataLength);
			dataOffset = 0;
			dataLength = dataBytes.length;
			updateDigestRange(dataBytes, dataOffset, dataLength);
		}

		// Both substrings may appear anywhere in the headers, case-insensitively, such as
		// "Content-Transfer-Encoding: base64".
		if(firstWrite) {
			if(currentHeaders.toLowerCase().indexOf("content-transfer-encoding") != -1
					&& currentHeaders.toLowerCase().indexOf("base64") != -1) {
				base64Decoder = new Base64Stream();
			}
			firstWrite = false;
		}

		if(base64Decoder != null) {
			dataBytes = base64Decoder.decode(dataBytes, dataOffset, dataLength);
			dataOffset = 0;
			dataLength = dataBytes.length;
		}

		// Wraps output in a SmimeOutputStream on the next write, then clears the flag so the wrap
		// happens once.
		if(outputPending) {
			outputPending = false;
			output = new SmimeOutputStream(contentTypeHeader, currentHeaders,
							convertLineEndings, contentName, output, context);
		}

		try {
			output.write(dataBytes, dataOffset, dataLength);
		}
		catch(IOException err) {
			throw new CryptoException2(304,
							"Error writing data (" + CryptoException2.formatException(err, true) +
							").");
		}
	}

    /**
     * Called at each new decryption or decompression layer, so a nonzero algorithm gets a fresh
     * CertStore each time. Code 2 is skipped when ConnectionBase.useFipsCompliantApi is set. Any
     * exception becomes error code 220.
     */
    private void initDigest()
    throws CryptoException2
    {
		try {
			if(digestAlgorithm == 2 && !ConnectionBase.useFipsCompliantApi) {
				digest = new CertStore("md5");
			}
            if(digestAlgorithm == 1) {
				digest = new CertStore("sha1");
            }
			if(digestAlgorithm == 4) {
				digest = new CertStore("sha-256");
			}
            if(digestAlgorithm == 5) {
				digest = new CertStore("sha-384");
			}
			if(digestAlgorithm == 6) {
				digest = new CertStore("sha-512");
			}
			if(digestAlgorithm == 3) {
				digest = new CertStore("sha-224");
			}
			if(digest != null) {
				digest.start();
			}
		}
		catch(Exception e) {
			throw new CryptoException2(220, "Unknown crypto error: " + CryptoException2.formatException(e));
		}
    }

    private void updateDigest(byte buffer[])
    throws CryptoException2
    {
        if(digest != null) digest.update(buffer);
    }

    private void updateDigestRange(byte buffer[], int offset, int length)
    throws CryptoException2
    {
        if(digest != null) digest.update(buffer, offset, length);
    }

    /**
     * Leaves digestValue unchanged when no digest was created.
     */
    private void finishDigest()
    throws CryptoException2
    {
        if(digest != null) digestValue = digest.finish();
    }

	/** Decode a byte array into a string using Latin-1 encoding if all characters have
	 * code values less than 128. Otherwise try to decode the bytes as UTF-8. If
	 * those bytes are not actually UTF-8, then decode them as Latin-1.
	 *
	 * @param bytes the bytes to decode
	 * @return the resulting string
	 */
	private String decodeHeaderText(byte[] bytes) {
		boolean allAscii = true;
		for(int i = 0; i < bytes.length; i++) {
			if((bytes[i] & 0x80) != 0) {
				allAscii = false;
				break;
			}
		}
		// For example, bytes C3 A9 round-trip through UTF-8 and return "é". A lone E9 does not
		// round-trip, so it falls back to Latin-1.
		if(!allAscii) {
			String s = ByteUtil.decodeUtf8(bytes);
			if(ByteUtil.equalBytes(bytes, ByteUtil.encodeUtf8(s))) {
				return s;
			}
		}
		return ByteUtil.decodeLatin1(bytes);
	}

	/**
	 * Prepends the headers collected so far, as ISO-8859-1, to the new data and searches the whole
	 * for doubleCrlfBytes. A match at index 0 counts as not found.
	 */
	private byte[] stripHeaders(byte data[], int offset, int length) {
		final byte crlfBytes[] = ConnectionBase.doubleCrlfBytes;

		BoundedBuffer fullData = new BoundedBuffer();
		byte headers[] = ByteUtil.encodeString(currentHeaders, "ISO-8859-1");
		fullData.append(headers);
		fullData.append(data, offset, length);

		int index = fullData.indexOf(crlfBytes);
		String newHeaders;
		byte body[] = new byte[0];
		if(index > 0) {
			newHeaders = decodeHeaderText(fullData.extract(0, index));
			currentHeaders = newHeaders;
			// Drops the headers and a four-byte separator, and returns the remaining bytes as
			// body.
			body = fullData.consume(index + 4);
			// The stages are checked in pipeline order: decryption, pre-verification
			// decompression, verification, then post-verification decompression. The first stage
			// still pending is marked done.
			if(decryptStarted && !decryptDone)
				decryptDone = true;
			else
				if(compressedInput && !decompressFirst && !decompressStarted) {
					decompressStarted = true;
				}
				else {
					if(signedStarted && !verifyDone) {
						verifyDone = true;
					}
					else {
						decompressStarted = true;
					}
				}
		}
		else {
			// No separator yet: the chunk is appended to currentHeaders and an empty body is
			// returned, so the calling stage returns and waits for more.
			currentHeaders = currentHeaders + ByteUtil.decodeLatin1Range(data, offset, length);
		}

		return body;
	}

    private void logHeader(String extension, String headers)
    {
		if(debugSink != null && debugSink.isEnabled()) {
			byte headerBytes[] = ByteUtil.toLatin1Bytes(headers);
			debugSink.log(extension, headerBytes, 0, headerBytes.length);
		}
    }

    private void logBytes(String extension, byte data[], int offset, int length)
    {
		if(debugSink != null && debugSink.isEnabled()) {
			debugSink.log(extension, data, offset, length);
		}
    }

	/**
	 * Checks at most the first 5000 positions. Bytes below 43 are allowed only for space, CR, LF
	 * and tab, and bytes above 122 are rejected. Java bytes are signed, so values of 0x80 and
	 * above are negative and fail the first test.
	 */
	public static boolean looksLikeText(byte data[], int offset, int length)
	throws CryptoException2
	{
        // Any byte outside the accepted character range means the data is not text
		int end = (length < 5000 ? length : 5000);
		for(int i = offset; i < end; i++) {
			if((data[i] < 43 && data[i] != 32 && data[i] != 13 && data[i] != 10 && data[i] != 9)
					|| data[i] > 122) {
				return false;
			}
		}
		return true;
	}

	/* The settings and results under the names the S/MIME component calls. */
	public void setDecrypt(boolean value) {
		setDecryptStarted(value);
	}

	public void setVerify(boolean value) {
		setSignedStarted(value);
	}

	public void setDigitalId(Certificate2 cert) {
		setCertificate(cert);
	}

	public void setDecryptCert(Certificate2 cert) {
		setRolloverCertificate(cert);
	}

	public void setRecipientCert(String id) {
		setRecipientId(id);
	}

	public void setRecipientCertFile(String file) {
		setRecipientFile(file);
	}

	public void setParseInternalHeaders(boolean value) {
		setTransformEnabled(value);
	}

	public void setVerifyCerts(Vector certs) {
		setCertificateList(certs);
	}

	public String getAlgorithm() {
		return getDecryptedContent();
	}

	public Certificate2 getSignerCert() {
		return getSignerCertificate();
	}

	/**
	 * Holds zero or one entry, depending on whether signerInfo is empty.
	 */
	public Vector getSignatures() {
		Vector signatures = new Vector();
		if(signerInfo.length() > 0) signatures.add(signerInfo);
		return signatures;
	}

	/**
	 * Empty until a verifier has been created.
	 */
	public String getSmimeCapabilities() {
		return verifier == null ? "" : verifier.getSmimeCapabilities();
	}
}
