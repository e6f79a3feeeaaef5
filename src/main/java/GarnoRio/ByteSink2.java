/*
 * Abstract destination that receives whole byte arrays through a single write method.
 */
package GarnoRio;

public abstract class ByteSink2 {
	public abstract void write(byte[] data);
}
