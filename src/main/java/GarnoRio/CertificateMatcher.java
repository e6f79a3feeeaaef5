package GarnoRio;

import java.util.Arrays;

/** Compares an encoded certificate with what a caller gave: the same bytes, or its SHA-1/MD5 thumbprint (hex text). */
class CertificateMatcher {

	static boolean matches(byte[] encoded, byte[] given) {
		if (given == null || given.length == 0) {
			return false;
		}
		if (Arrays.equals(encoded, given)) {
			return true;
		}
		String text = ByteMemory.bytesToString(given).replace(":", "").trim();
		return text.equalsIgnoreCase(CertUtil.digest("SHA1", encoded)) || text.equalsIgnoreCase(CertUtil.digest("MD5", encoded));
	}
}
