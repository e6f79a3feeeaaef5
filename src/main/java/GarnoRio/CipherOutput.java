package GarnoRio;

import java.security.GeneralSecurityException;
import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The AES-GCM transform of GcmCipher over javax.crypto: encrypts and leaves the tag in getOutput(), or decrypts and checks the given tag. */
class CipherOutput implements CipherParameters {
	private final Cipher cipher;
	private final byte[] expectedTag;
	private final int tagBytes;
	private byte[] tag = new byte[0];

	/** A decryptor when expectedTag is given, else an encryptor. */
	CipherOutput(byte[] key, byte[] iv, byte[] aad, int tagBits, byte[] expectedTag) throws NoSuchAlgoException {
		try {
			cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(expectedTag == null ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
					new GCMParameterSpec(tagBits, iv));
			if (aad != null && aad.length > 0)
				cipher.updateAAD(aad);
		}
		catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new NoSuchAlgoException("AES-GCM: " + CryptoException2.describe(e));
		}
		this.expectedTag = expectedTag;
		this.tagBytes = tagBits / 8;
	}

	public int transformBlock(byte[] in, int off, int len, byte[] out, int outOff) {
		byte[] result = cipher.update(in, off, len);
		if (result == null)
			return 0;
		System.arraycopy(result, 0, out, outOff, result.length);
		return result.length;
	}

	public byte[] transformFinalBlock(byte[] in, int off, int len) {
		try {
			if (expectedTag == null) {
				byte[] all = cipher.doFinal(in, off, len);
				tag = ByteMemory.copyRange(all, all.length - tagBytes, tagBytes);
				return ByteMemory.copyRange(all, 0, all.length - tagBytes);
			}
			byte[] head = cipher.update(in, off, len);
			byte[] tail = cipher.doFinal(expectedTag);
			return head == null ? tail : ByteMemory.concat(head, tail);
		}
		catch (AEADBadTagException e) {
			throw new CryptoException2(2001, "The authentication tag does not match.");
		}
		catch (GeneralSecurityException e) {
			throw new CryptoException2(e);
		}
	}

	public int getBlockSize() {
		return 16;
	}

	/** The tag of the encryption, once it is finished. */
	public byte[] getOutput() {
		return tag;
	}
}
