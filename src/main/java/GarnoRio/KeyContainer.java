package GarnoRio;

/** A key property of the RSA component: the RSA key (empty until set) and the KeyFormat setting. */
public class KeyContainer {
	private RsaKey key = null;
	private int format = 0;

	public void setKey(RsaKey key) {
		this.key = key;
	}

	/** Gives target this key's parts. */
	public void copyTo(RsaKey target) {
		if (key != null)
			target.copyFrom(key);
	}

	public boolean isEmpty() {
		return key == null || key.modulus == null;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void clear() {
		key = null;
	}
}
