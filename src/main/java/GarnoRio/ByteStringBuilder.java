package GarnoRio;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/** Collects bytes with the name of their charset (HeaderParam's RFC 2231 values) and gives them as text. */
class ByteStringBuilder {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private String charset = "";

	/** Names the charset of the bytes. */
	ByteStringBuilder append(String charsetName) {
		charset = charsetName == null ? "" : charsetName;
		return this;
	}

	ByteStringBuilder append(byte b) {
		bytes.write(b);
		return this;
	}

	/** The bytes decoded with the charset (ISO-8859-1 when it is empty or unknown). */
	@Override
	public String toString() {
		try {
			return bytes.toString(charset.length() > 0 ? charset : "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return bytes.toString(java.nio.charset.StandardCharsets.ISO_8859_1);
		}
	}
}
