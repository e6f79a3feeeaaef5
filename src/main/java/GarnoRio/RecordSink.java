/*
 * Five callbacks through which bytes, keys, fields and sort values are handed over, three with a
 * boolean array.
 */
package GarnoRio;

public interface RecordSink {

	public void putBytes(byte[] variable, String header, long value, int mask);

	public void putKeys(String[] k, boolean[] m);

	public void putField(String s, int ord, int type, String v, boolean[] m);

	public void putSort(int sort, boolean[] m);

	public void setSort(int sort);
}
