package GarnoRio;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A hash algorithm over java.security.MessageDigest (SHA-1, SHA-2, MD5, MD2; SHA-3 through DigestBase3). */
class MessageDigestHash extends HashFunction {
	protected MessageDigest digest;

	MessageDigestHash() {
	}

	MessageDigestHash(String algorithm) throws CipherException {
		try {
			digest = MessageDigest.getInstance(algorithm);
		}
		catch (NoSuchAlgorithmException e) {
			throw new CipherException("Hash algorithm " + algorithm + " is not supported.");
		}
		hashSizeValue = digest.getDigestLength() * 8;
	}

	@Override
	public void reset() {
		digest.reset();
	}

	@Override
	protected void update(byte[] buffer, int offset, int length) {
		digest.update(buffer, offset, length);
	}

	@Override
	protected byte[] finishDigest() {
		return digest.digest();
	}
}
