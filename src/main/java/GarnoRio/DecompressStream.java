package GarnoRio;

import java.util.Base64;
import java.util.zip.Inflater;

/**
 * The CMS CompressedData stage of an S/MIME message (RFC 3274, zlib): takes the body, and when it is complete
 * inflates the content and hands it to the next stage of the message.
 */
class DecompressStream {

	private final SmimeMessage message;
	private final boolean afterVerify;
	private final BoundedBuffer body = new BoundedBuffer();

	DecompressStream(SmimeMessage message, String headers, boolean afterVerify) {
		this.message = message;
		this.afterVerify = afterVerify;
	}

	public void write(byte[] data, int offset, int length) {
		this.body.append(data, offset, length);
	}

	public void finish() {
		byte[] der = this.body.toByteArray();
		if (der.length > 0 && SmimeMessage.looksLikeText(der, 0, der.length)) {
			der = Base64.getMimeDecoder().decode(der);
		}
		DerBuffer ci = new DerBuffer(der);
		ci.readHeader();
		if (!ci.readOid().equals("1.2.840.113549.1.9.16.1.9")) {
			throw new CryptoException2(193, "Data is not compressed data.");
		}
		ci.readHeader();
		ci.readHeader();
		ci.skipElement();
		ci.skipElement();
		ci.readHeader();
		ci.readOid();
		ci.readHeader();
		byte[] zipped = ci.readValueBytes();
		Inflater inflater = new Inflater();
		inflater.setInput(zipped);
		BoundedBuffer out = new BoundedBuffer();
		byte[] chunk = new byte[65536];
		try {
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new CryptoException2(192, "Could not decompress message.");
				}
				out.append(chunk, 0, n);
			}
		}
		catch (java.util.zip.DataFormatException ex) {
			throw new CryptoException2(192, "Could not decompress message: " + ex.getMessage());
		}
		finally {
			inflater.end();
		}
		byte[] content = out.toByteArray();
		if (this.afterVerify) {
			this.message.writeOutput(content, 0, content.length);
		}
		else {
			this.message.writeDecompress(content, 0, content.length);
		}
	}
}
