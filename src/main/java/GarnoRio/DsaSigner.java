package GarnoRio;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Implements a DSA signature provider.
 */
public class DsaSigner extends SignatureAlgorithm
{
//#region Members/Constants
	private static final int QBITS = 160;
	
	private static BigInteger TWO = BigInteger.valueOf(2);
	private static BigInteger TWO_POW_QBITS = TWO.pow(QBITS);

	private int counter = 0;
	private HashFunction hashFunction = new Sha1Digest();
	private BigInteger prime = null;
	private BigInteger subgroupOrder = null;
	private BigInteger generator = null;
	private BigInteger publicValue = null;
	private BigInteger privateKey = null;
	private BigInteger seed = null;
	private boolean strictMode = false;
//#endregion

//#region Constructors
	/**
	 * Default constructor; strict mode is off.
	 */
	public DsaSigner() 
	{
		this(false);
	}
	
	/**
	 * Builds DSA signature provider.
	 * @param strict strict mode; when {@code true} the key size of parameters
	 * being set is checked against the supported key sizes.
	 */
	public DsaSigner(boolean strict) 
	{
		strictMode = strict;
		keySizes = new BlockParams[] {new BlockParams(512, 1024, 64)};
		keySize = 1024;
	}
//#endregion

//#region Private Methods
	@Override
	public byte[] signRaw(byte[] rgbHash) throws CryptoException 
	{
		if (rgbHash == null) {
			throw new NullArgumentException("rgbHash");
		}
		
		if (generator == null) {
			throw new CryptoException("DSA parameters not set.");
		}

		if (privateKey == null) {
			throw new CryptoException("Cannot sign without a private key.");
		}

		// pick the nonce uniformly in [1, q - 1]
		SecureRandom rng = new SecureRandom();
		BigInteger kNeg;
		do {
			kNeg = new BigInteger(this.subgroupOrder.bitLength(), rng);
		} while (kNeg.signum() == 0 || kNeg.compareTo(this.subgroupOrder) >= 0);

		BigInteger hashValue = new BigInteger(1, rgbHash);
		BigInteger r = this.generator.modPow(kNeg, this.prime).mod(this.subgroupOrder);
		BigInteger s = kNeg.modInverse(this.subgroupOrder).multiply(hashValue.add(this.privateKey.multiply(r))).mod(this.subgroupOrder);
		
		byte[] br = CryptoUtils.toUnsignedBytes(r, 20);
		byte[] bs = CryptoUtils.toUnsignedBytes(s, 20);

		byte[] res = new byte[br.length + bs.length];
		System.arraycopy(br, 0, res, 0, br.length);
		System.arraycopy(bs, 0, res, br.length, bs.length);
		return res;
	}

	/**
	 * Generates new DSA domain parameters and a key pair.
	 */
	private void generateParameters() throws CryptoException 
	{
		boolean primeFound = false;
		Random r = new SecureRandom();
		byte[] seedBytes = new byte[20];

		while (!primeFound) {
			do {
				r.nextBytes(seedBytes);
				seed = new BigInteger(1, seedBytes);

				byte[] u = CryptoUtils.toUnsignedBytes(seed.add(BigInteger.ONE).mod(TWO_POW_QBITS));
				
				byte[] hu = hashFunction.computeHash(seedBytes);
				byte[] hw = hashFunction.computeHash(u);

				byte[] xq = new byte[20];
				for (int i = 0; i < xq.length; i++) {
					xq[i] = (byte)(hu[i] ^ hw[i]);
				}
				
				xq[0] |= 0x80;
				xq[19] |= 1;

				subgroupOrder = new BigInteger(1, xq);
			} while (!subgroupOrder.isProbablePrime(20));

			int n = ((this.keySize - 1) / QBITS);
			int b = ((this.keySize - 1) % QBITS);

			BigInteger W = null;
			counter = 0;
			
			for (int offset = 2; counter < 4096; offset += n + 1, counter++) {
				for (int k = 0; k <= n; k++) {
					BigInteger j = seed.add(BigInteger.valueOf(offset)).add(BigInteger.valueOf(k)).mod(TWO_POW_QBITS);
					
					byte[] hVal = CryptoUtils.toUnsignedBytes(j);
					hVal = hashFunction.computeHash(hVal);

					BigInteger V = new BigInteger(1, hVal);

					if (k == 0) {
						W = V;
					} else if (k == n) {
						W = W.add(V.mod(TWO.pow(b)).multiply(TWO.pow(k * QBITS)));
					} else {
						W = W.add(V.multiply(TWO.pow(k * QBITS)));
					}
				}

				BigInteger X = W.add(TWO.pow(this.keySize - 1));
				prime = X.subtract(X.mod(TWO.multiply(subgroupOrder)).subtract(
						BigInteger.ONE));

				if (prime.compareTo(TWO.pow(this.keySize - 1)) >= 0) {
					if (prime.isProbablePrime(10)) {
						primeFound = true;
						break;
					}
				}
			}
		}

		BigInteger e = prime.subtract(BigInteger.ONE).divide(subgroupOrder);
		BigInteger h = TWO;

		while (h.compareTo(prime.subtract(BigInteger.ONE)) < 0) {
			generator = h.modPow(e, prime);
			if (generator.compareTo(BigInteger.ONE) > 0) {
				break;
			}
			h = h.add(BigInteger.ONE);
		}

		privateKey = new BigInteger(160, r);
		while (privateKey.compareTo(BigInteger.ZERO) <= 0
				|| privateKey.compareTo(subgroupOrder) >= 0) {
			privateKey = new BigInteger(160, r);
		}

		publicValue = generator.modPow(privateKey, prime);
	}

	@Override
	public DsaParameters getParameters(boolean includePrivate) throws CryptoException 
	{
		if (generator == null) {
			generateParameters();
		}

		DsaParameters res = new DsaParameters();
		res.p = CryptoUtils.toUnsignedBytes(prime);
		res.q = CryptoUtils.toUnsignedBytes(subgroupOrder);
		res.g = CryptoUtils.toUnsignedBytes(generator);
		res.y = CryptoUtils.toUnsignedBytes(publicValue);

		if (includePrivate) {
			res.x = CryptoUtils.toUnsignedBytes(privateKey);
		}

		return res;
	}

	@Override
	public void setParameters(DsaParameters params) throws CryptoException 
	{
		BigInteger p = null;
		BigInteger q = null;

		if (params.p == null || ((p = new BigInteger(1, params.p)).intValue() == 0)) {
			throw new CryptoException("Specified DSA parameters are invalid.");
		}

		if (params.q == null || ((q = new BigInteger(1, params.q)).intValue() == 0)) {
			throw new CryptoException("Specified DSA parameters are invalid.");
		}

		if (params.g == null || (params.y == null && params.x == null)) {
			throw new CryptoException("Specified DSA parameters are invalid.");
		}

		if (strictMode && !CryptoUtils.isLegalKeySize(keySizes, p.bitLength())) {
			CryptoUtils.handleIllegalKeySize(keySizes);
		}

		this.prime = p;
		this.subgroupOrder = q;
		this.generator = new BigInteger(1, params.g);

		if (params.y != null) {
			publicValue = new BigInteger(1, params.y);
		}

		if (params.x != null) {
			privateKey = new BigInteger(1, params.x);
		}

		if (params.y == null) {
			publicValue = generator.modPow(privateKey, prime);
		}
	}
//#endregion

//#region Public Methods
	/**
	 * Sign a stream.
	 * @param stm stream with data to sign
	 * @return resulting signature
	 * @throws CryptoException is thrown if signing operation fails
	 * @throws IOException is thrown for all stream-related errors
	 */
	public byte[] sign(InputStream stm) throws CryptoException, IOException {
		return signRaw(hashFunction.computeHash(stm));
	}

	/**
	 * Create a signature for the provided data. Equivalent to {@link #signRange(byte[], int, int) signRange(rgb, 0, rgb.length)}.
	 * @param rgb is the data to sign
	 * @return resulting signature
	 * @throws CryptoException is thrown if signing operation fails
	 */
	public byte[] sign(byte[] rgb) throws CryptoException 
	{
		return signRange(rgb, 0, rgb.length);
	}

	/**
	 * Create a signature for the provided data.
	 * @param rgb is the data to sign
	 * @param off is an offset to start at
	 * @param cb is number of bytes to use
	 * @return resulting signature
	 * @throws CryptoException is thrown if signing operation fails
	 */
	public byte[] signRange(byte[] rgb, int off, int cb) throws CryptoException 
	{
		return signRaw(hashFunction.computeHash(rgb, off, cb));
	}

	/**
	 * Signs a SHA1 hash; the hash algorithm, if given, must be SHA1.
	 */
	public byte[] signWithAlgorithm(byte[] rgb, String hashAlgorithm) throws CryptoException 
	{
		if (rgb == null) {
			throw new NullArgumentException("rgbHash");
		}

		if (hashAlgorithm != null
				&& !hashAlgorithm.equals("SHA1")
				&& !hashAlgorithm.equals("1.3.14.3.2.26")) {
			throw new CryptoException("DSA signatures require SHA1.");
		}

		return signRaw(rgb);
	}

	/**
	 * Verify a signature against the provided data.
	 * @param rgb is the data to verify
	 * @param rgbSignature is the signature to verify
	 * @return {@code true} is the signature is valid; {@code false} otherwise
	 * @throws CryptoException if something goes bad.
	 */
	public boolean verify(byte[] rgb, byte[] rgbSignature) throws CryptoException {
		return verifyRaw(hashFunction.computeHash(rgb), rgbSignature);
	}
	
	/**
	 * Verifies a signature of a SHA1 hash; the hash algorithm, if given, must be SHA1.
	 */
	public boolean verifyWithAlgorithm(byte[] rgb, String hashAlgorithm, byte[] rgbSignature) 
			throws CryptoException {
		if (rgb == null) {
			throw new NullArgumentException("rgbHash");
		}

		if (hashAlgorithm != null
				&& !hashAlgorithm.equals("SHA1")
				&& !hashAlgorithm.equals("1.3.14.3.2.26")) {
			throw new CryptoException("DSA signatures require SHA1.");
		}

		return verifyRaw(rgb, rgbSignature);
	}

	/**
	 * Verifies a hash signature.
	 * @param rgbHash the hash of the signed data
	 * @param rgbSignature the signature to verify
	 * @return {@code true} if hash matches, {@code false} otherwise
	 * @throws CryptoException if something goes wrong
	 */
	@Override
	public boolean verifyRaw(byte[] rgbHash, byte[] rgbSignature) throws CryptoException 
	{
		if (rgbHash == null) {
			throw new NullArgumentException("rgbHash");
		}

		if (rgbSignature == null) {
			throw new NullArgumentException("rgbSignature");
		}

		if (generator == null) {
			throw new CryptoException("DSA parameters not set.");
		}

		byte[] br = new byte[20];
		System.arraycopy(rgbSignature, 0, br, 0, br.length);

		byte[] bs = new byte[20];
		System.arraycopy(rgbSignature, br.length, bs, 0, bs.length);

		BigInteger r = new BigInteger(1, br);
		BigInteger s = new BigInteger(1, bs);

		BigInteger hashValue = new BigInteger(1, rgbHash);
		BigInteger w = s.modInverse(this.subgroupOrder);
		BigInteger u1 = hashValue.multiply(w).mod(this.subgroupOrder);
		BigInteger u2 = r.multiply(w).mod(this.subgroupOrder);

		BigInteger m1 = this.generator.modPow(u1, this.prime);
		BigInteger m2 = this.publicValue.modPow(u2, this.prime);
		BigInteger m3 = m1.multiply(m2).mod(this.prime).mod(this.subgroupOrder);

		return m3.equals(r);
	}
//#endregion

//#region Abstract Methods
	@Override
	public String getKeyExchangeAlgorithm() {
		return null;
	}

	@Override
	public String getSignatureAlgorithm() {
		return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
	}
//#endregion
}
