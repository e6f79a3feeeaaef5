/*
 * Holds one string value, empty by default, and returns it from getValue; clone defers to the
 * superclass copy.
 */
package GarnoRio;

public class NamedValue2 extends ValueBase {
	private String value;

	public NamedValue2(String pdfValue) {
		value = pdfValue;
	}

	public NamedValue2() {
		value = "";
	}

	public String getValue() {
		return value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
