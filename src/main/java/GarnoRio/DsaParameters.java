package GarnoRio;

/** The .NET DSAParameters: p, q, g, the public value y and the private value x, as unsigned big-endian bytes. */
public class DsaParameters {
	public byte[] p;
	public byte[] q;
	public byte[] g;
	public byte[] y;
	public byte[] x;
}
