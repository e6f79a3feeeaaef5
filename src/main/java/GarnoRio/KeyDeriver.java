package GarnoRio;

/**
 * Derives cipher keys from a password. For CipherProcessor's KeyPassword a digest name (MD5, SHA1, MD2 ...) runs OpenSSL's
 * EVP_BytesToKey over that many iterations and an HMAC name (HMACSHA256 ...) runs PBKDF2 with that MAC; the key comes first,
 * the IV after it. For WinZip AES (AesInputStream) PBKDF2-HMAC-SHA1 over 1000 iterations gives the AES key, the MAC key and
 * the two-byte password verifier.
 */
class KeyDeriver {
	private byte[] salt = new byte[0];
	private String digest = "MD5";
	private byte[] password = new byte[0];
	private byte[] encryptionKey;
	private byte[] macKey;
	private byte[] verifier;

	public void setSalt(byte[] salt) {
		this.salt = salt;
	}

	public void setDigest(String name) {
		this.digest = name;
	}

	public void setPassword(String password) {
		this.password = ByteMemory.encodeUtf8(password);
	}

	/** Fills key, then iv, with bytes derived from the password. */
	public void derive(int iterations, byte[] key, byte[] iv) throws CipherException {
		byte[] out;
		int length = key.length + iv.length;
		if (digest.toUpperCase().startsWith("HMAC")) {
			out = new Pbkdf2Generator().deriveKey(CryptoUtils.createMac(digest), password, salt, iterations, length * 8);
		}
		else {
			HashAlgorithm hash = CryptoUtils.create(digest);
			TextBuffer all = new TextBuffer();
			byte[] d = new byte[0];
			while (all.length() < length) {
				TextBuffer input = new TextBuffer();
				input.append(d).append(password).append(salt);
				d = hash.computeHash(input.getBytes());
				for (int i = 1; i < iterations; i++)
					d = hash.computeHash(d);
				all.append(d);
			}
			out = all.getBytes();
		}
		System.arraycopy(out, 0, key, 0, key.length);
		System.arraycopy(out, key.length, iv, 0, iv.length);
	}

	/** The WinZip AES keys of the password and salt at the given strength. */
	public void derive(byte[] password, byte[] salt, KeyParams params) throws CipherException {
		int n = params.getKeyLength();
		byte[] out = new Pbkdf2Generator().deriveKey(CryptoUtils.createMac("HMACSHA1"), password, salt, 1000, (2 * n + 2) * 8);
		encryptionKey = ByteMemory.copyRange(out, 0, n);
		macKey = ByteMemory.copyRange(out, n, n);
		verifier = ByteMemory.copyRange(out, 2 * n, 2);
	}

	public byte[] getEncryptionKey() {
		return encryptionKey;
	}

	public byte[] getMacKey() {
		return macKey;
	}

	public byte[] getVerifier() {
		return verifier;
	}
}
