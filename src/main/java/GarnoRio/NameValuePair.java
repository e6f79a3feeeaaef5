/*
 * Holds a name and a value string with no setters, plus static helpers that copy or compare pairs
 * passed as plain Objects and treat null as an empty pair.
 */
package GarnoRio;

public class NameValuePair implements Cloneable {
	private String name;
	private String value;

	public NameValuePair() {
		this("", "");
	}

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Object obj = super.clone();

		return obj;
	}

	/**
	 * A non-null argument of another type yields an empty pair, not null.
	 */
	public static NameValuePair copyOf(Object vorig) {
		if (vorig == null)
			return null;

		NameValuePair newObj = new NameValuePair();
		if (vorig instanceof NameValuePair) {
			NameValuePair orig = (NameValuePair) vorig;
			newObj.name = orig.name;
			newObj.value = orig.value;
		}

		return newObj;
	}

	/**
	 * Null on either side compares as an empty pair, so null equals a pair of two empty strings.
	 */
	public static boolean pairsEqual(Object v1, Object v2) {
		NameValuePair p1 = v1 == null ? new NameValuePair() : (NameValuePair) v1;
		NameValuePair p2 = v2 == null ? new NameValuePair() : (NameValuePair) v2;

		return p1.name.equals(p2.name) && p1.value.equals(p2.value);
	}
}
