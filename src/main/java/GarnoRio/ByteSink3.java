/*
 * Declares a sink that receives a slice of a byte array.
 */
package GarnoRio;

public interface ByteSink3 {
	public void writeBytes(byte[] data, int offset, int len);
}
