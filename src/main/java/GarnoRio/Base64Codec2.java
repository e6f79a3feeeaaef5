package GarnoRio;

import java.util.Base64;

class Base64Codec2 {
	/** The bytes of base64 text (line breaks allowed), as BASE64Decoder.decodeBuffer gave them. */
	public byte[] decodeBuffer(String s) {
		return Base64.getMimeDecoder().decode(s);
	}

}
