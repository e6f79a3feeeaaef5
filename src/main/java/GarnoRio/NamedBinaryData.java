/*
 * Mutable holder pairing a name with a byte array; the setters store the given references as they
 * are.
 */
package GarnoRio;

public class NamedBinaryData {
	private String name;
	private byte[] data;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
