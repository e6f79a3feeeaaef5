package GarnoRio;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** HMAC-MD5 with a key (RequestChannel.signRequest: the CRAM-MD5 answer). */
class HmacSigner {
	private final byte[] key;

	HmacSigner(byte[] key) {
		this.key = key;
	}

	byte[] sign(byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.length > 0 ? key : new byte[1], "HmacMD5"));
			return mac.doFinal(data);
		} catch (Exception e) {
			throw new CodedException(e);
		}
	}
}
