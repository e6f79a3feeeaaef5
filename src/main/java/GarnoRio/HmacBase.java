/*
 * Computes an HMAC over a hash chosen by name. The constructor first sets the block size and
 * allocates the pads, then creates the inner and outer digests, then builds the key pads; setKey
 * depends on both earlier steps. update feeds the inner-padded key and then the data, one block at
 * a time, into the inner digest. finishDigest hashes the outer pad followed by the inner result.
 * After the first update the key is locked until reset.
 */
package GarnoRio;

abstract class HmacBase extends KeyedHashAlgorithm {
    private boolean started = false;
    private HashAlgorithm innerDigest = null;
    private HashAlgorithm outerDigest = null;

    private String algorithm;
    private byte[] innerPad;
    private byte[] outerPad;
    private byte[] buffer = null;
    private int bufferLength = 0;

    /**
     * Overwritten by selectAlgorithm, which also sizes innerPad and outerPad to match.
     */
    private int blockSize = 64;

    protected HmacBase(String algname, byte[] init) throws CipherException {
        selectAlgorithm(algname);
        init(algname);
        setKey(init);
    }

    /**
     * SHA384 and SHA512 use 128-byte blocks and the other names use 64. An unknown name throws
     * before the pads are allocated.
     */
    public void selectAlgorithm(String algname) throws CipherException {
        if (TextUtil.equalsIgnoreCase(algname, "SHA1")) {
            blockSize = 64;
        } else if (TextUtil.equalsIgnoreCase(algname, "SHA224")) {
            blockSize = 64;
        } else if (TextUtil.equalsIgnoreCase(algname, "SHA256")) {
            blockSize = 64;
        } else if (TextUtil.equalsIgnoreCase(algname, "SHA384")) {
            blockSize = 128;
        } else if (TextUtil.equalsIgnoreCase(algname, "SHA512")) {
            blockSize = 128;
        } else if (TextUtil.equalsIgnoreCase(algname, "MD5")) {
            blockSize = 64;
        } else if (TextUtil.equalsIgnoreCase(algname, "RIPEMD160")) {
            blockSize = 64;
        } else {
            throw new CipherException("Keyed hash algorithm " + algname + " is not supported.");
        }

        innerPad = new byte[blockSize];
        outerPad = new byte[blockSize];
    }

    public void init(String algname) throws CipherException {
        algorithm = algname;
        innerDigest = createDigest(algorithm);
        outerDigest = createDigest(algorithm);
        started = false;
        // hashSizeValue is in bits, so SHA512's 512 gives a 64-byte digestValue.
        hashSizeValue = RandomBytes.getHashSize(outerDigest);
        digestValue = new byte[hashSizeValue / 8];
    }

    protected HashAlgorithm createDigest(String algname) throws CipherException {
        return RandomBytes.create(algname);
    }

    @Override
    public void setKey(byte[] key) throws CipherException {
        if (started) throw new CipherException("Cannot set key once hashing has begun.");

        // A null key acts as an empty key, so each pad is just its constant byte repeated.
        if (key == null) {
            keyValue = new byte[0];
        } else if (key.length > blockSize) {
            keyValue = innerDigest.computeHash(key);
        } else {
            keyValue = (byte[]) key.clone();
        }

        // The pads are reused across setKey calls, so zeroing them keeps a shorter new key from
        // inheriting bytes of the old one.
        for (int i = 0; i < blockSize; i++) {
            outerPad[i] = innerPad[i] = 0;
        }

        System.arraycopy(keyValue, 0, innerPad, 0, keyValue.length);
        System.arraycopy(keyValue, 0, outerPad, 0, keyValue.length);

        for (int i = 0; i < blockSize; i++) {
            // These are the standard HMAC inner and outer pad constants, applied over the full
            // block, zero-filled tail included.
            innerPad[i] ^= 0x36;
            outerPad[i] ^= 0x5C;
        }
    }

    @Override
    public void reset() throws CipherException {
        started = false;
        bufferLength = 0;
        innerDigest.reset();
        outerDigest.reset();
    }

    @Override
    protected void update(byte[] data, int offset, int length) throws CipherException {
        // On the first call the inner digest is seeded with innerPad and the key is locked, until
        // reset clears started.
        if (!started) {
            innerDigest.reset();
            innerDigest.transformBlock(innerPad, 0, blockSize, innerPad, 0);
            buffer = new byte[blockSize];
            started = true;
        }

        int idx = 0;
        while (idx < length) {
            // With a 64-byte block and 100 input bytes, the first 64 fill the buffer and are
            // transformed, and the remaining 36 wait for later data or finishDigest.
            int clen = Math.min(buffer.length - bufferLength, length - idx);
            System.arraycopy(data, offset + idx, buffer, bufferLength, clen);
            bufferLength += clen;
            idx += clen;
            if (bufferLength == buffer.length) {
                innerDigest.transformBlock(buffer, 0, buffer.length, buffer, 0);
                bufferLength = 0;
            }
        }
    }

    @Override
    protected byte[] finishDigest() throws CipherException {
        // Flushes the partial block that update held back, then reads the inner hash.
        innerDigest.transformFinalBlock(buffer, 0, bufferLength);
        bufferLength = 0;

        // result of the inner hash
        byte[] tmp = RandomBytes.getHash(innerDigest);

        // perform the outer hash
        outerDigest.reset();
        // The outer hash is H(outerPad followed by the inner hash), trimmed into the digestValue
        // allocated by init.
        outerDigest.transformBlock(outerPad, 0, blockSize, outerPad, 0);
        outerDigest.transformFinalBlock(tmp, 0, tmp.length);

        // and hash will be the final hash
        System.arraycopy(RandomBytes.getHash(outerDigest), 0, digestValue, 0, hashSizeValue / 8);
        return digestValue;
    }
}
