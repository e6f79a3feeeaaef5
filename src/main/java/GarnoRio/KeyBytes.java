package GarnoRio;

/** The RSA key parts DecodedKeyParameters reads, as unsigned big-endian bytes. */
class KeyBytes {
	byte[] modulus;
	byte[] publicExponent;
	byte[] privateExponent;
	byte[] primeP;
	byte[] primeQ;
	byte[] crtCoefficient;
}
