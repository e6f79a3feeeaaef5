package GarnoRio;

/** The .NET RSAParameters: the RSA key parts as unsigned big-endian bytes (d and the primes only in a private key). */
public class KeyPair {
	public byte[] modulus;
	public byte[] exponent;
	public byte[] d;
	public byte[] p;
	public byte[] q;
	public byte[] dp;
	public byte[] dq;
	public byte[] inverseQ;
}
