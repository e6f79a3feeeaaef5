/*
 * Streams an EnvelopedData ContentInfo encoding whose encrypted content is produced on the fly
 * from a source stream. The constructor RSA-encrypts one random content key for each recipient
 * certificate and builds the recipient list and algorithm parameters. It then splits the encoding
 * into the bytes before and after the encrypted content and creates the encryptor. Reads pull from
 * fillBuffer, a state machine that emits the header bytes, then the prefix text and source data
 * encrypted in chunks of up to 65536 input bytes, each wrapped as an OCTET STRING, then the
 * trailing bytes, then end of stream.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

public class EnvelopedInputStream extends InputStream {
    /**
     * The same encryptor transforms every chunk and then the final held-back bytes, so these calls
     * must follow stream order.
     */
    private CipherParameters cipher = null;
    private InputStream source = null;
    /**
     * Bytes currently handed out by read. readPos is the next index and bufferLimit the end of
     * valid data, which can be shorter than the array because chunk arrays are allocated with six
     * spare header bytes.
     */
    private byte[] decrypted = null;
    /**
     * Input held back for the next cipher call: first the prefix text bytes, later the last
     * partial or full block of each chunk. Only when the source is exhausted is it passed to
     * transformFinalBlock.
     */
    private byte[] pending = new byte[0];
    private int readPos = 0;
    private int bufferLimit = 0;
    private byte[] headerBytes = null;
    private byte[] bodyBytes = null;
    /**
     * Progress through the output: 0 header, 1 encrypting source chunks, 2 trailing bytes, 3
     * finished.
     */
    private int state = 0;
    private String prefixText = "";

    /**
     * certs holds encoded certificates; only the first numcerts are used, and each must be
     * non-empty and not DSA. keySize is in bits and is overridden for three cipher OIDs that fix
     * their own size.
     */
    EnvelopedInputStream(InputStream source, String prefixText, byte[][] certs, int numcerts, String ciphName, int keySize) {
        this.source = source;
        this.prefixText = prefixText;
        CertificateData[] xcerts = new CertificateData[numcerts];
        RsaPublicKey[] xpublics = new RsaPublicKey[numcerts];
        for (int i = 0; i < numcerts; i++) {
            if (certs[i] == null || certs[i].length == 0) {
                throw new CryptoException2(202, "Certificate " + (i + 1) + " was null.");
            }
            xcerts[i] = new CertificateData();
            xcerts[i].decode(certs[i]);
            if (xcerts[i].tbsCertificate.publicKeyInfo.algorithmId.algorithm.id.equalsIgnoreCase("1.2.840.10040.4.1")) {
                throw new CryptoException2(199, "The encryption certificate is a DSA certificate and cannot be used for encryption. Please specify an RSA certificate.");
            }
            xpublics[i] = (RsaPublicKey) xcerts[i].tbsCertificate.publicKeyInfo.publicKey;
        }
        // AES OIDs share this prefix and get a 16-byte IV; every other cipher gets 8 bytes.
        boolean aes = ciphName.startsWith("2.16.840.1.101.3.4.1");
        byte[] iv = new byte[aes ? 16 : 8];
        byte[][] xencrypted = new byte[numcerts][];
        // These OIDs map below to 3des, des and rc4 and fix the key length: 192 bits gives a
        // 24-byte key, 64 bits 8 bytes, 128 bits 16 bytes. For other OIDs the caller's keySize is
        // used, so 256 gives a 32-byte key and 100 is rejected because it is not a whole number of
        // bytes.
        if (ciphName.equals("1.2.840.113549.3.7")) {
            keySize = 192;
        } else if (ciphName.equals("1.3.14.3.2.7")) {
            keySize = 64;
        } else if (ciphName.equals("1.2.840.113549.3.4")) {
            keySize = 128;
        }
        if (keySize % 8 != 0) {
            throw new CryptoException2(194, "Illegal encryption key size.");
        }
        byte[] xkey = new byte[keySize / 8];
        RandomSource random = RandomSource.getInstance();
        random.nextBytes(iv);
        random.nextBytes(xkey);
        // Every recipient gets the same content key, wrapped with its own certificate's RSA
        // modulus and exponent, so any one of them can recover it.
        for (int i = 0; i < numcerts; i++) {
            xencrypted[i] = RsaEngine.encrypt(xkey, xpublics[i].modulus.value, xpublics[i].exponent.value, false);
        }
        ContentInfo cinfo = new ContentInfo();
        cinfo.contentType.id = "1.2.840.113549.1.7.3";
        EnvelopedData edata = new EnvelopedData();
        edata.version.intValue = 0;
        // Recipients are identified by the issuer and serial number of their certificates, in
        // certificate order.
        for (int i = 0; i < numcerts; i++) {
            RecipientInfo rinfo = new RecipientInfo();
            rinfo.encryptedKey.value = xencrypted[i];
            rinfo.version.intValue = 0;
            rinfo.recipientId.issuer = xcerts[i].tbsCertificate.issuer;
            rinfo.recipientId.serialNumber = xcerts[i].tbsCertificate.serialNumber;
            rinfo.keyEncryptionAlgorithm.algorithm.id = "1.2.840.113549.1.1.1";
            rinfo.keyEncryptionAlgorithm.algorithm.id = "1.2.840.113549.1.1.1";
            rinfo.keyEncryptionAlgorithm.parameters = new AsnNull();
            rinfo.version.intValue = 0;
            edata.recipientInfos.add(rinfo);
        }
        edata.encryptedContentInfo.contentType.id = "1.2.840.113549.1.7.1";
        edata.encryptedContentInfo.contentEncryptionAlgorithm.algorithm.id = ciphName;
        Codec algparams = null;
        // RC2 parameters carry the IV together with the effective key bits. The rc4 OID gets no IV
        // and its parameters field is marked absent instead, while the other ciphers get the IV
        // wrapped by TransformWriter.
        if (ciphName.equals("1.2.840.113549.3.2")) {
            Rc2Parameters rc2 = new Rc2Parameters();
            rc2.iv.value = iv;
            rc2.setEffectiveKeyBits(keySize);
            algparams = rc2;
        } else {
            algparams = new TransformWriter(iv);
        }
        if (ciphName.equals("1.2.840.113549.3.4")) {
            edata.encryptedContentInfo.contentEncryptionAlgorithm.parameters.setPresent(false);
        } else {
            edata.encryptedContentInfo.contentEncryptionAlgorithm.parameters = algparams;
        }
        cinfo.content.inner = edata;
        // The encoding is split where the encrypted content goes; header and trailer are emitted around it.
        SplitEncoding encoding = cinfo.encodeSplit();
        // headerBytes are emitted in state 0 and bodyBytes in state 2, after the last encrypted
        // chunk, so the chunks land exactly at contentOffset.
        this.headerBytes = Base64Codec3.copyRange(encoding.bytes, 0, encoding.contentOffset);
        this.bodyBytes = Base64Codec3.copyRange(encoding.bytes, encoding.contentOffset, encoding.bytes.length - encoding.contentOffset);
        // The cipher is chosen by the same OID checks as above; an OID not listed fails here,
        // after the encoding has already been built.
        CipherSpec ciph = null;
        try {
            if (ciphName.equals("1.2.840.113549.3.7")) {
                ciph = CipherRegistry.getCipher("3des");
            } else if (ciphName.equals("1.2.840.113549.3.2")) {
                ciph = CipherRegistry.getCipher("rc2");
            } else if (ciphName.equals("1.3.14.3.2.7")) {
                ciph = CipherRegistry.getCipher("des");
            } else if (ciphName.equals("1.2.840.113549.3.4")) {
                ciph = CipherRegistry.getCipher("rc4");
            } else if (ciphName.startsWith("2.16.840.1.101.3.4.1")) {
                ciph = CipherRegistry.getCipher("aes");
            } else {
                throw new CryptoException2(194, "Unsupported encryption algorithm \"" + ciphName + "\".");
            }
            CipherRegistry.setMode(ciph, 2);
            this.cipher = ciph.createEncryptor(xkey, iv);
        } catch (NoSuchAlgoException e) {
            throw new CryptoException2(220, "Unable to encrypt data");
        }
    }

    @Override
    public int read() throws IOException {
        // When the current buffer is used up, fillBuffer advances the state machine. A bufferLimit
        // of zero afterwards means state 3 was reached and the stream has ended.
        if (this.readPos >= this.bufferLimit) {
            fillBuffer();
            if (this.bufferLimit <= 0) {
                return -1;
            }
        }
        // Masking returns the byte as 0 to 255, so a 0xFF byte is not confused with the
        // end-of-stream value -1.
        return this.decrypted[this.readPos++] & 0xff;
    }

    @Override
    public int read(byte[] out) throws IOException {
        return read(out, 0, out.length);
    }

    @Override
    public int read(byte[] out, int off, int len) throws IOException {
        // Loops across fillBuffer calls, so one call can span header, chunks and trailer. It
        // returns fewer than len bytes only at end of stream, and returns 0 rather than -1 once
        // the stream is exhausted.
        int numRead = 0;
        while (numRead < len) {
            if (this.readPos >= this.bufferLimit) {
                fillBuffer();
            }
            if (this.bufferLimit <= 0) {
                break;
            }
            int toRead = Math.min(len - numRead, this.bufferLimit - this.readPos);
            System.arraycopy(this.decrypted, this.readPos, out, off + numRead, toRead);
            numRead += toRead;
            this.readPos += toRead;
        }
        return numRead;
    }

    @Override
    public int available() throws IOException {
        // Counts what is left in the current buffer plus what the source reports. It leaves out
        // headers, held-back bytes and the trailer, so it is an estimate rather than the exact
        // remaining output.
        int avail = this.bufferLimit - this.readPos + this.source.available();
        return avail > 0 ? avail : 0;
    }

    @Override
    public void close() throws IOException {
        // Closes only the source; the encryptor and buffers are left as they are.
        this.source.close();
    }

    /**
     * Replaces the output buffer with the next piece of the encoding and resets readPos. Each call
     * takes one state step, and in state 3 it leaves bufferLimit at 0.
     */
    private void fillBuffer() throws IOException {
        this.readPos = 0;
        this.bufferLimit = 0;
        switch (this.state) {
            case 0:
                this.decrypted = Base64Codec3.copyOf(this.headerBytes);
                this.bufferLimit = this.decrypted.length;
                this.state = 1;
                // Prefix text bytes become the first pending bytes, so they are encrypted in front
                // of the source data.
                if (this.prefixText.length() > 0) {
                    this.pending = Base64Codec3.toBytes(this.prefixText);
                }
                return;
            case 1:
                byte[] buffer = new byte[65536];
                // Held-back bytes go first so the cipher sees the input as one contiguous run.
                System.arraycopy(this.pending, 0, buffer, 0, this.pending.length);
                this.bufferLimit = this.source.read(buffer, this.pending.length, buffer.length - this.pending.length);
                // Source exhausted: the held-back bytes, possibly none, are finished with
                // transformFinalBlock and wrapped as the last OCTET STRING before moving to state
                // 2.
                if (this.bufferLimit <= 0) {
                    try {
                        byte[] paddedDecrypted = this.cipher.transformFinalBlock(this.pending, 0, this.pending.length);
                        this.decrypted = new byte[paddedDecrypted.length + 6];
                        int pos = writeOctetStringHeader(this.decrypted, paddedDecrypted.length);
                        System.arraycopy(paddedDecrypted, 0, this.decrypted, pos, paddedDecrypted.length);
                        this.bufferLimit = pos + paddedDecrypted.length;
                        this.state = 2;
                        return;
                    } catch (Exception e) {
                        throw new CryptoIOException(192, "Could not decode message.");
                    }
                }
                this.bufferLimit += this.pending.length;
                // Hold back the last (possibly partial) block for the final cipher call.
                int partialBlockLength = this.bufferLimit % this.cipher.getBlockSize();
                // With an 8-byte block, 1003 bytes hold back 3 and encrypt 1000, while 1000 bytes
                // hold back a whole 8 and encrypt 992. So pending is never empty after a non-empty
                // read.
                int lastBlockLength = partialBlockLength == 0 ? this.cipher.getBlockSize() : partialBlockLength;
                this.bufferLimit -= lastBlockLength;
                this.pending = Base64Codec3.copyRange(buffer, this.bufferLimit, lastBlockLength);
                byte[] dest = new byte[this.bufferLimit];
                try {
                    // The length returned by transformBlock becomes the chunk length, since it may
                    // differ from the number of input bytes.
                    this.bufferLimit = this.cipher.transformBlock(buffer, 0, this.bufferLimit, dest, 0);
                } catch (Exception e) {
                    throw new CryptoIOException(220, "Unknown crypto error: " + CryptoException2.describe(e));
                }
                // Six spare bytes cover the largest header writeOctetStringHeader can write: tag,
                // length-of-length and four length bytes.
                this.decrypted = new byte[this.bufferLimit + 6];
                int headerLength = writeOctetStringHeader(this.decrypted, this.bufferLimit);
                System.arraycopy(dest, 0, this.decrypted, headerLength, this.bufferLimit);
                this.bufferLimit += headerLength;
                return;
            case 2:
                // The trailing bytes follow the last chunk; from state 3 on, each fill yields an
                // empty buffer.
                this.decrypted = Base64Codec3.copyOf(this.bodyBytes);
                this.bufferLimit = this.decrypted.length;
                this.state = 3;
                return;
            default:
                return;
        }
    }

    // Writes an OCTET STRING tag and length and returns the number of header bytes.
    private static int writeOctetStringHeader(byte[] dest, int length) {
        // Lengths under 128 use the short form of tag plus one byte. The long form counts the
        // significant bytes of length: 65528 has two, so it writes 0x04 0x82 0xFF 0xF8 and returns
        // 4.
        int opos = 0;
        dest[opos++] = 4;
        if (length < 128) {
            dest[opos++] = (byte) length;
        } else {
            int maxshift = 0;
            for (int shift = 0; shift < 4; shift++) {
                if (length >>> (8 * shift) != 0) {
                    maxshift = shift + 1;
                }
            }
            dest[opos++] = (byte) (128 | maxshift);
            for (int shift = maxshift; shift > 0; shift--) {
                dest[opos++] = (byte) ((length >>> ((8 * shift) - 8)) & 255);
            }
        }
        return opos;
    }
}
