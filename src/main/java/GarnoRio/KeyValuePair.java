/*
 * Holds a string key and value set at construction, with shallow cloning, a copy helper and an
 * equality check that treats null as an empty pair.
 */
package GarnoRio;

public class KeyValuePair implements Cloneable {
	private String key;
	private String value;
	public KeyValuePair() {
		this("", "");
	}
	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}
	public String getKey() {
		return key;
	}
	public String getValue() {
		return value;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
	/**
	 * Returns null for null, a fresh pair with the same key and value for a KeyValuePair, and an
	 * empty pair ("" and "") for any other object.
	 */
	public static KeyValuePair copyOf(Object o) {
		if (o == null) return null;
		KeyValuePair pair = new KeyValuePair();
		if (o instanceof KeyValuePair) {
			KeyValuePair other = (KeyValuePair)o;
			pair.key = other.key;
			pair.value = other.value;
		}
		return pair;
	}
	public static boolean pairsEqual(Object o1, Object o2) {
		// A null argument counts as an empty pair, so pairsEqual(null, new KeyValuePair()) is
		// true; a non-null argument of another type throws ClassCastException.
		KeyValuePair k1 = o1 == null ? new KeyValuePair() : (KeyValuePair)o1;
		KeyValuePair k2 = o2 == null ? new KeyValuePair() : (KeyValuePair)o2;
		return (k1.key.equals(k2.key) && k1.value.equals(k2.value));
	}
}
