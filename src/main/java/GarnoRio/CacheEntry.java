package GarnoRio;

/** A cached value under a key, valid for a number of seconds from when it was made (0: no expiry). */
public class CacheEntry {
	private final String key;
	public final Object value;
	private final long created = System.currentTimeMillis();
	private final int seconds;

	public CacheEntry(String key, Object value, int seconds) {
		this.key = key;
		this.value = value;
		this.seconds = seconds;
	}

	public String getKey() {
		return key;
	}

	public boolean isExpired() {
		return seconds > 0 && System.currentTimeMillis() - created > seconds * 1000L;
	}

	public boolean isValid() {
		return !isExpired();
	}

	public boolean isOlderThan(CacheEntry other) {
		return other == null || created < other.created;
	}

	/** The key of a binary value: its hex text. */
	public static String keyFor(byte[] value) {
		return StringUtil.toHexString(value);
	}
}
