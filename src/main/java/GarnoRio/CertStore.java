package GarnoRio;

import java.security.MessageDigest;

/** The running message digest of an S/MIME message (md5, sha1, sha-224 ... sha-512). */
class CertStore {

	private final String algorithm;
	private MessageDigest digest;

	public CertStore(String algorithm) {
		this.algorithm = algorithm;
	}

	public void start() throws Exception {
		this.digest = MessageDigest.getInstance(this.algorithm);
	}

	public void update(byte[] data) {
		this.digest.update(data);
	}

	public void update(byte[] data, int offset, int length) {
		this.digest.update(data, offset, length);
	}

	public byte[] finish() {
		return this.digest.digest();
	}
}
