/*
 * Declares the output calls a result sink must accept: typed node markers, name/value and numbered
 * entries, flag arrays, a six-field entry, raw bytes, text, and separate name and value writes. No
 * order of calls is fixed here; callers and implementations set it.
 */
package GarnoRio;

public interface ResultWriter  {
	public abstract void writeTyped(int nodeType, String name);

	public abstract void writeNumbered(String name, int count, String value);

	public abstract void writeTypedAlt(int nodeType, String name);

	public abstract void writeTypedSecond(int nodeType, String name);

	public abstract void writeNamed(String name, String value);

	public abstract void writeFlags(String name, boolean[] values);

	public abstract void writeFullEntry(String alt, String alt2, String alt3, String alt4, String word5, boolean flag6);

	public abstract void writeNumberedAlt(String name, int count, String value);

	public abstract void writeBytes(byte[] b);

	public abstract void writeText(String text);

	void writeValue(String value);

	void writeName(String name);
}
