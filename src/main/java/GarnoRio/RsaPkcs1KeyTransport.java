/*
 * Implements RSA key transport and signatures over BigInteger key fields: encryption with a PKCS#1
 * v1.5 type-2 block or a masked-seed (OAEP-style) block, the matching decryption, and PKCS#1 v1.5
 * type-1 signing and verification. The key fields are filled either by setKeyPair or, on the first
 * getKeyPair call while no modulus is set, by generating a fresh key. Every encode, decode, sign
 * and verify path builds or parses a block exactly as long as the modulus, then passes it through
 * publicOp or privateOp. Each operation throws CryptoException until a modulus has been set.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

/**
 * RSA with PKCS#1 v1.5 and OAEP padding.
 */
public class RsaPkcs1KeyTransport extends CipherBase {

    /**
     * Twenty bytes that oaepEncode writes at the start of the data block and oaepDecrypt compares
     * against after unmasking.
     */
    private static final byte[] EMPTY_LABEL_HASH = {
            (byte) 0xda, 0x39, (byte) 0xa3,
            (byte) 0xee, 0x5e, 0x6b, 0x4b, 0xd, 0x32, 0x55, (byte) 0xbf, (byte) 0xef,
            (byte) 0x95, 0x60, 0x18, (byte) 0x90, (byte) 0xaf, (byte) 0xd8, 7, 9 };

    /**
     * Each prefix table is written in front of the hash in a signature block, and its last byte is
     * the hash length that signRaw and verifyRaw require.
     */
    private static final byte[] MD5_PREFIX = { 0x30, 0x20, 0x30, 0xc, 0x6, 0x8, 0x2a, (byte)
            0x86, (byte) 0x48, (byte) 0x86, (byte) 0xf7, 0xd, 0x2, 0x5, 0x5, 0x0, 0x4, 0x10 };

    private static final byte[] SHA1_PREFIX = { 0x30, 0x21, 0x30, 0x9, 0x6, 0x5, 0x2b, 0xe, 0x3,
            0x2, 0x1a, 0x5, 0x0, 0x4, 0x14 };

    private static final byte[] SHA256_PREFIX = { 0x30, 0x31, 0x30, 0xd, 0x6, 0x9, 0x60, (byte)
            0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };

    private static final byte[] SHA384_PREFIX = { 0x30, 0x41, 0x30, 0x0d, 0x06, 0x09, 0x60,
            (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x02, 0x05, 0x00, 0x04, 0x30 };

    private static final byte[] SHA512_PREFIX = { 0x30, 0x51, 0x30, 0x0d, 0x06, 0x09, 0x60,
            (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x03, 0x05, 0x00, 0x04, 0x40 };

    private static final byte[] SHA224_PREFIX = { 0x30, 0x2d, 0x30, 0x0d, 0x06, 0x09, 0x60,
            (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x04, 0x05, 0x00, 0x04, 0x1c };

    /**
     * This single byte is never written into a block: signRaw and verifyRaw detect this array by
     * reference and then skip the prefix, so only its last byte, the expected hash length, takes
     * part.
     */
    private static final byte[] MD5_SHA1_PREFIX = { 0x24 };

    private static final byte[] MD2_PREFIX = {
            (byte) 0x30, (byte) 0x20, (byte) 0x30, (byte) 0x0c, (byte) 0x06, (byte) 0x08,
            (byte) 0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, (byte) 0x02, 0x02,
            0x05, 0x00, (byte) 0x04, 0x10 };

    /**
     * Maps a hash object to its prefix by runtime class, testing five classes in a fixed order,
     * and throws for any other class.
     */
    private static byte[] hashOid(HashFunction hash) throws CryptoException {
        if (hash instanceof Md5Hash)

            return MD5_PREFIX;

        if (hash instanceof Md2Digest)

            return MD2_PREFIX;

        if (hash instanceof Sha1Digest)

            return SHA1_PREFIX;

        if (hash instanceof Sha256Digest)

            return SHA256_PREFIX;

        if (hash instanceof CompositeDigest)

            return MD5_SHA1_PREFIX;

        throw new CryptoException("Unsupported hash.");
    }

    /**
     * Looks up a prefix by name without regard to case, so "sha256" and "SHA256" match; a null
     * name selects the SHA1 prefix, and unknown names throw.
     */
    private static byte[] hashOidByName(String name) throws CryptoException {
        if (name != null) {
            name = name.toUpperCase();
        }

        if (name == null || name.equals("SHA1")) {
            return SHA1_PREFIX;
        }

        if (name.equals("MD5")) {
            return MD5_PREFIX;
        }

        if (name.equals("SHA256")) {
            return SHA256_PREFIX;
        }

        if (name.equals("SHA384")) {
            return SHA384_PREFIX;
        }

        if (name.equals("SHA512")) {
            return SHA512_PREFIX;
        }

        if (name.equals("MD5SHA1")) {
            return MD5_SHA1_PREFIX;
        }

        throw new CryptoException("Unsupported hash.");
    }

    /**
     * Accepts either an algorithm name, turned into a hash object by HashFunction.create, or a
     * ready hash object; null and any other type are rejected with different exception types.
     */
    private static HashFunction resolveHash(Object hash)
            throws CryptoException {
        HashFunction result;

        if (hash == null) {
            throw new NullArgumentException("halg");
        }

        if (hash instanceof String) {
            result = HashFunction.create((String) hash);
        } else if (hash instanceof HashFunction) {
            result = (HashFunction) hash;
        } else {
            throw new IllegalArgumentException("RSA requires a hash.");
        }

        return result;
    }

    /**
     * Key material as non-negative integers; any field may stay null, and the operations check for
     * the fields they need.
     */
    private BigInteger modulus = null;
    private BigInteger publicExponent = null;
    private BigInteger privateExponent = null;
    private BigInteger primeP = null;
    private BigInteger primeQ = null;
    /**
     * CRT values used by privateOp only when the private exponent or modulus is missing.
     */
    private BigInteger crtExponentP = null;
    private BigInteger crtExponentQ = null;
    private BigInteger crtCoefficient = null;

    /**
     * When true, setKeyPair rejects moduli whose bit length falls outside keySizes.
     */
    private boolean strictKeySizes = false;

    public RsaPkcs1KeyTransport() {
        this(false);
    }

    /**
     * keySize is the bit length getKeyPair uses when it generates a key, and keySizes is the range
     * setKeyPair checks in strict mode.
     */
    public RsaPkcs1KeyTransport(boolean strictKeySizes) {
        this.strictKeySizes = strictKeySizes;

        keySizes = new BlockParams[] { new BlockParams(384, 2048, 8) };
        keySize = 2048;
    }

    /**
     * Computes input^e mod n and returns it at the modulus byte length, e.g. 128 bytes for a
     * 1024-bit modulus.
     */
    private byte[] publicOp(byte[] inputData) throws CryptoException {
        if ((modulus == null) || (publicExponent == null))
            throw new CryptoException("RSA parameters not set (public key data missing).");

        BigInteger input = new BigInteger(1, inputData);
        return CryptoUtils.toUnsignedBytes(input.modPow(publicExponent, modulus), (modulus.bitLength() + 7) / 8);
    }

    /**
     * Needs either d with n, or P, Q and the coefficient; when d and n are both present they take
     * priority over CRT.
     */
    private byte[] privateOp(byte[] inputData) throws CryptoException {
        if (((privateExponent == null) || (modulus == null))
                && ((primeP == null) || (primeQ == null) || (crtCoefficient == null)))
            throw new CryptoException("RSA parameters not set (private key data missing).");

        BigInteger input = new BigInteger(1, inputData);
        byte[] result;

        if ((privateExponent != null) && (modulus != null))
            result = input.modPow(privateExponent, modulus).toByteArray();
        else {
            // CRT recombination: h = (xp - xq) * coefficient mod P is never negative because
            // BigInteger.mod returns a value in [0, P), so xq + Q*h is the result modulo P*Q.
            BigInteger xp = input.modPow(crtExponentP, primeP);
            BigInteger xq = input.modPow(crtExponentQ, primeQ);
            BigInteger h = xp.subtract(xq).multiply(crtCoefficient).mod(primeP);
            result = xq.add(primeQ.multiply(h)).toByteArray();
        }

        // Remove leading null byte if exists
        if (result[0] == 0) {
            // toByteArray adds at most one leading sign byte, so dropping one zero leaves the
            // minimal unsigned form, which may be shorter than the modulus; callers that need a
            // fixed length pad it back.
            byte[] copy = new byte[result.length - 1];
            System.arraycopy(result, 1, copy, 0, copy.length);
            result = copy;
        }

        return result;
    }

    /**
     * Expects the block layout [0][masked 20-byte seed][masked data block], unmasks the seed and
     * then the data block, and returns the bytes after the 0x01 separator.
     */
    byte[] oaepDecrypt(byte[] encodedData) throws CryptoException {
        if (encodedData == null)
            throw new NullArgumentException("rgb");
        if (modulus == null)
            throw new CryptoException("RSA parameters not set.");

        // The block needs room for a 20-byte seed, a 20-byte label, the leading zero and the
        // separator, so the modulus must be at least 42 bytes.
        int cb = (modulus.bitLength() + 7) / 8;
        if (cb < 20 * 2 + 2)
            throw new CryptoException("RSA key too short.");

        byte[] ex = privateOp(encodedData);
        if (ex.length > cb)
            throw new CryptoException("Invalid cipher text length.");
        // Right-aligns the result so that byte 0 is the leading byte even when privateOp dropped
        // leading zeros.
        byte[] rgb = new byte[cb];
        System.arraycopy(ex, 0, rgb, cb - ex.length, ex.length);

        MaskGenerator mgf1 = new Mgf1Generator();

        int seedMaskLen = cb - 20 - 1;
        byte[] seedMaskBuf = new byte[seedMaskLen];
        System.arraycopy(rgb, 20 + 1, seedMaskBuf, 0, cb - 20 - 1);
        // The seed mask is derived from the still-masked data block, which is the reverse of the
        // order oaepEncode used.
        byte[] seedMask = mgf1.generateMask(seedMaskBuf, 20);

        byte[] seed = new byte[20];
        for (int i = 0; i < 20; ++i)
            seed[i] = (byte) (rgb[i + 1] ^ seedMask[i]);

        byte[] dbMask = mgf1.generateMask(seed, seedMaskLen);

        for (int i = 0; i < seedMaskLen; ++i)
            seedMaskBuf[i] ^= dbMask[i];

        // Failures are OR-ed into bad and checked once: a nonzero leading byte, a label mismatch,
        // or a first nonzero byte after the label that is not 0x01.
        int bad = rgb[0];
        for (int i = 0; i < 20; ++i)
            bad |= (seedMaskBuf[i] ^ EMPTY_LABEL_HASH[i]);

        // The scan stops one short of the block end, so reading seedMaskBuf[p++] below stays
        // inside the array even when every byte is zero.
        int p = 20;
        for (; p < cb - 20 - 2; ++p) {
            if (seedMaskBuf[p] != 0)
                break;
        }
        bad |= (seedMaskBuf[p++] ^ 1);
        if (bad != 0)
            throw new CryptoException("Invalid cipher text length.");

        // Everything after the separator is the message; it is empty when the separator is the
        // last byte.
        byte[] result = new byte[seedMaskBuf.length - p];
        System.arraycopy(seedMaskBuf, p, result, 0, seedMaskBuf.length - p);
        return result;
    }

    /**
     * Because privateOp drops the leading zero, ex[0] is the block type byte, and padding bytes
     * run from index 1 up to the first zero.
     */
    byte[] pkcs1Decrypt(byte[] inputData) throws CryptoException {
        if (inputData == null)
            throw new NullArgumentException("rgb");
        if (modulus == null)
            throw new CryptoException("RSA parameters not set.");

        // check key length
        int modulusLength = (modulus.bitLength() + 7) / 8;
        if (modulusLength < 11)
            throw new CryptoException("RSA key too short to decrypt message.");

        byte[] ex = privateOp(inputData);
        if (ex.length > modulusLength)
            throw new CryptoException("Invalid cipher text length.");

        // Any first byte other than 0, 1 or 2 is rejected here.
        if ((ex[0] & 0xff) > 2)
            throw new CryptoException(
                    "Invalid cipher text. The data may not have been encrypted with the public "
                            + "key corresponding to the specified private key data.");

        // check padding delimiter
        int x;
        for (x = 1; x < ex.length; x++)
            if (ex[x] == 0)
                break;

        // x is the index of the zero separator, so x < 9 means fewer than eight padding bytes; for
        // example [2, eight random bytes, 0, data] gives x = 9 and passes.
        if (x < 9)
            throw new CryptoException("Inadequate amount of padding in encrypted message.");
        if (x == ex.length)
            throw new CryptoException("No delimiter between padding and encrypted data found.");

        byte[] result = new byte[ex.length - x - 1];

        System.arraycopy(ex, x + 1, result, 0, result.length);
        return result;
    }

    /**
     * Selects the decoding for the private-key operation: the masked-seed form when useOAEP is
     * set, PKCS#1 v1.5 otherwise.
     */
    public byte[] decrypt(byte[] inputData, boolean useOAEP) throws CryptoException {
        return useOAEP ? oaepDecrypt(inputData) : pkcs1Decrypt(inputData);
    }

    // Performs the private-key operation (PKCS#1 v1.5 decryption).
    @Override
    public byte[] encrypt(byte[] inputData) throws CryptoException {
        return pkcs1Decrypt(inputData);
    }

    /**
     * Builds the data block [label 20][padding][0x01][input], masks it with a mask from a random
     * 20-byte seed, masks the seed with a mask from the masked block, and encrypts
     * [0][seed][block].
     */
    byte[] oaepEncode(byte[] input, byte[] optionalParameters, RandomSource rng)
            throws CryptoException {
        if (input == null)
            throw new NullArgumentException("rgb");
        if (modulus == null)
            throw new CryptoException("RSA parameters not set.");

        int cb = (modulus.bitLength() + 7) / 8;
        // Example: a 128-byte modulus allows at most 86 input bytes, since 42 bytes go to the
        // leading zero, the seed, the label and the separator.
        if (input.length > (cb - 20 * 2 - 2))
            throw new CryptoException("Message too long.");

        // The data block is cb - 21 bytes; for cb = 128 and a 16-byte input that is 20 label + 70
        // padding + 1 separator + 16 data = 107 bytes.
        byte[] db = new byte[cb - 20 - 1];
        int offset = 0;

        // Prepend label hash
        System.arraycopy(EMPTY_LABEL_HASH, 0, db, offset, 20);
        offset += 20;

        // Padding, optionally filled from the given parameters
        int nPadding = cb - input.length - 20 * 2 - 2;
        // Optional parameters are copied into the padding area, cut to its length; padding bytes
        // they do not cover stay zero.
        if ((nPadding > 0) && (optionalParameters != null)) {
            if (optionalParameters.length <= nPadding)
                System.arraycopy(optionalParameters, 0, db, offset, optionalParameters.length);
            else
                System.arraycopy(optionalParameters, 0, db, offset, nPadding);
        }
        offset += nPadding;

        // Append delimiter and data
        db[offset++] = 0x01;
        System.arraycopy(input, 0, db, offset, input.length);

        MaskGenerator mgf1 = new Mgf1Generator();

        // A fresh seed is drawn on each call, so encrypting the same input twice gives different
        // ciphertexts.
        byte[] seed = CryptoUtils.randomBytes(rng, 20);
        byte[] dbMask = mgf1.generateMask(seed, db.length);
        for (int i = 0; i < db.length; ++i)
            db[i] ^= dbMask[i];

        byte[] seedMask = mgf1.generateMask(db, 20);
        for (int i = 0; i < 20; ++i)
            seed[i] ^= seedMask[i];

        // Leading byte stays zero
        byte[] encoded = new byte[cb];
        // Byte 0 is left zero so that the encoded value stays below the modulus.
        System.arraycopy(seed, 0, encoded, 1, 20);
        System.arraycopy(db, 0, encoded, 1 + 20, db.length);

        return publicOp(encoded);
    }

    /**
     * Builds [0][2][nPadding random bytes][0][input] at the modulus byte length and encrypts it
     * with the public key.
     */
    byte[] pkcs1Encode(byte[] input, RandomSource rng) throws CryptoException {
        if (input == null)
            throw new NullArgumentException("rgb");
        if (modulus == null)
            throw new CryptoException("RSA parameters not set.");

        int cb = (modulus.bitLength() + 7) / 8;
        // The 11-byte reserve guarantees at least eight padding bytes besides the three fixed
        // bytes; for cb = 256 and a 32-byte input, nPadding is 221.
        if (input.length > (cb - 11))
            throw new CryptoException("Message too long.");

        byte[] ex = new byte[cb];
        int p = 0;

        ex[p++] = 0;
        ex[p++] = 2;

        int nPadding = cb - input.length - 3;
        CryptoUtils.fillRandomPadding(ex, p, nPadding);
        p += nPadding;

        ex[p++] = 0;

        System.arraycopy(input, 0, ex, p, input.length);

        return publicOp(ex);
    }

    /**
     * Each call creates a new SecureRandomSource; the OAEP branch passes no optional parameters,
     * so its padding stays zero.
     */
    public byte[] encrypt(byte[] inputData, boolean useOAEP) throws CryptoException {
        return useOAEP ? oaepEncode(inputData, null, new SecureRandomSource())
                : pkcs1Encode(inputData, new SecureRandomSource());
    }

    // Performs the public-key operation (PKCS#1 v1.5 encryption).
    @Override
    public byte[] decrypt(byte[] inputData) throws CryptoException {
        return pkcs1Encode(inputData, new SecureRandomSource());
    }

    @Override
    public KeyPair getKeyPair(boolean getPrivate) throws CryptoException {
        // A key is generated only while no modulus exists; later calls return the existing key,
        // including one set by setKeyPair.
        if (modulus == null) {
            publicExponent = new BigInteger("65537");
            Random rnd = new SecureRandom();
            // Each prime has keySize/2 bits and is probably prime with certainty 100 in
            // BigInteger's sense.
            primeP = new BigInteger(keySize / 2, 100, rnd);
            primeQ = new BigInteger(keySize / 2, 100, rnd);

            modulus = primeP.multiply(primeQ);
            // The product of two keySize/2-bit primes has keySize or keySize - 1 bits; until it
            // has the full length, the larger prime is kept as P and a new Q is drawn.
            while (modulus.bitLength() != keySize) {
                if (primeP.compareTo(primeQ) < 0)
                    primeP = primeQ;
                primeQ = new BigInteger(keySize / 2, 100, rnd);

                modulus = primeP.multiply(primeQ);
            }

            BigInteger p1 = primeP.subtract(BigInteger.ONE);
            BigInteger q1 = primeQ.subtract(BigInteger.ONE);
            BigInteger f = p1.multiply(q1);

            // modInverse throws ArithmeticException when 65537 shares a factor with P-1 or Q-1, so
            // generation can fail for an unlucky prime.
            privateExponent = publicExponent.modInverse(f);
            crtExponentP = publicExponent.modInverse(p1);
            crtExponentQ = publicExponent.modInverse(q1);
            crtCoefficient = primeQ.modInverse(primeP);
        }

        KeyPair kp = new KeyPair();
        kp.modulus = CryptoUtils.toUnsignedBytes(modulus);
        kp.exponent = CryptoUtils.toUnsignedBytes(publicExponent);
        kp.p = CryptoUtils.toUnsignedBytes(primeP);
        kp.q = CryptoUtils.toUnsignedBytes(primeQ);
        kp.dp = CryptoUtils.toUnsignedBytes(crtExponentP);
        kp.dq = CryptoUtils.toUnsignedBytes(crtExponentQ);
        kp.inverseQ = CryptoUtils.toUnsignedBytes(crtCoefficient);

        // The private exponent is exported only on request, but P, Q and the CRT values are always
        // exported.
        if (getPrivate)
            kp.d = CryptoUtils.toUnsignedBytes(privateExponent);

        return kp;
    }

    @Override
    public void setKeyPair(KeyPair kp) throws CryptoException {
        // Validates everything before assigning any field, so a rejected key pair leaves the
        // current key in place.
        BigInteger mod = null;
        BigInteger pub = null;
        BigInteger priv = null;

        if (kp.modulus == null)
            throw new CryptoException("Missing RSA parameter: Modulus.");
        else {
            mod = new BigInteger(1, kp.modulus);
            if (mod.equals(BigInteger.ZERO))
                throw new CryptoException("Invalid RSA parameter: Modulus cannot be zero.");
        }

        if ((kp.exponent == null) && (kp.d == null))
            throw new CryptoException(
                    "Missing RSA parameters: Public or Private exponent must be present.");

        if (kp.exponent != null) {
            pub = new BigInteger(1, kp.exponent);
            if (pub.equals(BigInteger.ZERO))
                throw new CryptoException("Invalid RSA parameter: Exponent cannot be zero.");
        }
        if (kp.d != null) {
            priv = new BigInteger(1, kp.d);
            if (priv.equals(BigInteger.ZERO))
                throw new CryptoException("Invalid RSA paramete: D cannot be zero.");
        }

        // The size check runs only in strict mode and uses the modulus bit length, not keySize.
        int bitSize = mod.bitLength();
        if (strictKeySizes) {
            if (!CryptoUtils.isLegalKeySize(keySizes, bitSize))
                CryptoUtils.handleIllegalKeySize(keySizes);
        }

        modulus = mod;
        publicExponent = pub;
        privateExponent = priv;

        // P and Q are replaced only when supplied, so values from an earlier key remain when the
        // new pair omits them.
        if (kp.p != null)
            primeP = new BigInteger(1, kp.p);

        if (kp.q != null)
            primeQ = new BigInteger(1, kp.q);

        // A missing CRT value is derived from the private exponent and a prime when both are
        // available, and otherwise keeps its previous value.
        if (kp.dp != null)
            crtExponentP = new BigInteger(1, kp.dp);
        else if ((privateExponent != null) && (primeP != null))
            crtExponentP = privateExponent.modInverse(primeP);

        if (kp.dq != null)
            crtExponentQ = new BigInteger(1, kp.dq);
        else if ((privateExponent != null) && (primeQ != null))
            crtExponentQ = privateExponent.modInverse(primeQ);

        if (kp.inverseQ != null)
            crtCoefficient = new BigInteger(1, kp.inverseQ);
        else if ((primeP != null) && (primeQ != null))
            crtCoefficient = primeQ.modInverse(primeP);
    }

    /**
     * Builds the type-1 block [0][1][0xFF...][0][prefix][hash], or [0][1][0xFF...][0][hash] for
     * the prefix that is skipped, and applies the private-key operation.
     */
    private byte[] signRaw(byte[] rgbHash, byte[] pbHashOID) throws CryptoException {
        if (rgbHash == null)
            throw new NullArgumentException("rgbHash");
        // The hash must be exactly as long as the prefix's last byte says, so passing a hash under
        // the wrong algorithm name fails here.
        if (rgbHash.length != pbHashOID[pbHashOID.length - 1])
            throw new CryptoException("Hash size invalid.");
        if (modulus == null)
            throw new CryptoException("RSA parameters not set.");

        int cb = (modulus.bitLength() + 7) / 8;
        // Example: a 256-byte modulus with a 19-byte prefix and a 32-byte hash leaves 202 bytes of
        // 0xFF, and 2 + 202 + 1 + 19 + 32 = 256.
        if (cb < pbHashOID.length + rgbHash.length + 11)
            throw new CryptoException("RSA key too short to sign message.");

        byte[] inputValue = new byte[cb];
        int p = 0;

        // Add padding, pad value
        inputValue[p++] = 0;
        inputValue[p++] = 1;

        if (pbHashOID != MD5_SHA1_PREFIX) {
            // Add total data padding
            int nPadding = cb - pbHashOID.length - rgbHash.length - 3;
            // p starts at 2, so bounding i by nPadding + 2 fills exactly nPadding bytes.
            for (int i = p; i < nPadding + 2; i++)
                inputValue[i] = (byte) 0xff;
            p += nPadding;

            // Add padding delimiter byte
            inputValue[p++] = 0;

            // Add hash OID
            System.arraycopy(pbHashOID, 0, inputValue, p, pbHashOID.length);
            p += pbHashOID.length;

            // Add hash data
            System.arraycopy(rgbHash, 0, inputValue, p, rgbHash.length);
        } else {
            // Add total data padding
            int nPadding = cb - rgbHash.length - 3;
            for (int i = p; i < nPadding + 2; i++)
                inputValue[i] = (byte) 0xff;
            p += nPadding;

            // Add padding delimiter byte
            inputValue[p++] = 0;

            // Add hash data
            System.arraycopy(rgbHash, 0, inputValue, p, rgbHash.length);
        }

        byte[] result = privateOp(inputValue);
        // privateOp returns the minimal encoding, so the signature is left-padded with zeros to
        // the modulus length.
        if (result.length < cb) { // Leading zero bytes truncated
            byte[] copy = new byte[cb];
            System.arraycopy(result, 0, copy, cb - result.length, result.length);
            result = copy;
        }

        return result;
    }

    /**
     * Hashes the whole input with the resolved hash, looks up that hash's prefix by class, and
     * signs the result.
     */
    public byte[] sign(byte[] inputData, Object hash) throws CryptoException {
        HashFunction h = resolveHash(hash);

        byte[] rgbHash = h.computeHash(inputData);
        byte[] rgbOID = hashOid(h);

        return signRaw(rgbHash, rgbOID);
    }

    public byte[] sign(byte[] inputData, int offset, int count, Object hash)
            throws CryptoException {
        HashFunction h = resolveHash(hash);

        byte[] rgbHash = h.computeHash(inputData, offset, count);
        byte[] rgbOID = hashOid(h);

        return signRaw(rgbHash, rgbOID);
    }

    /**
     * Any read error is reported as CryptoException, and the stream is left at whatever position
     * hashing reached.
     */
    public byte[] sign(InputStream input, Object hash) throws CryptoException {
        HashFunction h = resolveHash(hash);

        byte[] rgbHash = null;
        try {
            rgbHash = h.computeHash(input);
        } catch (IOException ioex) {
            throw new CryptoException("Cannot read from input stream.");
        }

        byte[] rgbOID = hashOid(h);

        return signRaw(rgbHash, rgbOID);
    }

    /**
     * Signs a hash the caller already computed, choosing the prefix by algorithm name.
     */
    public byte[] sign(byte[] rgbHash, String hashAlg) throws CryptoException {
        byte[] rgbOID = hashOidByName(hashAlg);

        return signRaw(rgbHash, rgbOID);
    }

    /**
     * Recovers the block with the public key and compares it byte by byte against the layout
     * signRaw produces, returning false on the first mismatch instead of throwing.
     */
    private boolean verifyRaw(byte[] rgbHash, byte[] pbHashOID, byte[] rgbSignature)
            throws CryptoException {
        if (rgbHash == null)
            throw new NullArgumentException("rgbHash");
        if (rgbSignature == null)
            throw new NullArgumentException("rgbSignature");
        if (rgbHash.length != pbHashOID[pbHashOID.length - 1])
            throw new CryptoException("Invalid hash size.");
        if (modulus == null)
            throw new CryptoException("RSA parameters not set.");

        int cb = (modulus.bitLength() + 7) / 8;
        if (cb < pbHashOID.length + rgbHash.length + 11)
            throw new CryptoException("RSA key too short to decrypt message.");

        byte[] result = publicOp(rgbSignature);
        if (result.length < cb) {
            byte[] copy = new byte[cb];
            System.arraycopy(result, 0, copy, cb - result.length, result.length);
            result = copy;
        }

        // Checks the [0][1] header and then the run of 0xFF bytes, whose end is computed from the
        // prefix and hash lengths.
        if ((result[0] != 0) || (result[1] != 1))
            return false;

        int p = 2;
        int nPadding = cb - pbHashOID.length - rgbHash.length - 1;
        for (; p < nPadding; ++p) {
            if (result[p] != (byte) 0xff)
                return false;
        }

        if (pbHashOID != MD5_SHA1_PREFIX) {
            if (result[p] != 0)
                return false;
            p++;
        } else {
            p++;
        }

        // Compares the prefix unless it is the skipped one; in both cases p moves past the prefix
        // length before the hash comparison starts.
        for (int i = 0; i < pbHashOID.length; ++i, ++p) {
            if ((pbHashOID != MD5_SHA1_PREFIX) && (result[p] != pbHashOID[i]))
                return false;
        }
        for (int i = 0; i < rgbHash.length; ++i, ++p) {
            if (result[p] != rgbHash[i])
                return false;
        }

        return true;
    }

    /**
     * Hashes the data the same way as the matching sign overload, so both sides pick the prefix by
     * the hash object's class.
     */
    public boolean verify(byte[] inputData, Object hash, byte[] rgbSignature)
            throws CryptoException {
        HashFunction h = resolveHash(hash);

        byte[] rgbHash = h.computeHash(inputData);
        byte[] rgbOID = hashOid(h);

        return verifyRaw(rgbHash, rgbOID, rgbSignature);
    }

    /**
     * Verifies a hash the caller already computed, choosing the prefix by algorithm name as
     * sign(byte[], String) does.
     */
    public boolean verify(byte[] rgbHash, String hashAlg, byte[] rgbSignature)
            throws CryptoException {
        byte[] rgbOID = hashOidByName(hashAlg);

        return verifyRaw(rgbHash, rgbOID, rgbSignature);
    }

    /**
     * Fixed name reported for the key exchange algorithm.
     */
    @Override
    public String getKeyExchangeAlgorithm() {
        return "RSA-PKCS1-KeyEx";
    }

    /**
     * Fixed URI identifier for the signature algorithm, whichever hash was actually used.
     */
    @Override
    public String getSignatureAlgorithm() {
        return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    }
}
