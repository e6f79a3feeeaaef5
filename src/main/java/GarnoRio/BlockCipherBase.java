package GarnoRio;

/**
 * The block-transform base of the symmetric ciphers (the .NET SymmetricTransform), which the files also call BlockStream,
 * CipherBase2, CipherTask and AuthenticatedTransform. A subclass's processBlock() transforms block in place; this class runs
 * the modes over it (mode 1 CBC, 2 ECB, 3 OFB, 4 CFB, 5 CTS) and the paddings (1 None, 2 PKCS7, 3 Zeros, 4 ANSIX923,
 * 5 ISO10126). A decryptor (encryptMode false) inverts ECB, CBC and CTS; its processBlock() runs the inverse cipher there and
 * the forward cipher in OFB and CFB. A stream cipher (streamCipher) only applies its key stream.
 */
public abstract class BlockCipherBase implements CipherTransform {
	protected int mode;
	protected int padding;
	/** The block size in bytes. */
	protected int blockSize;
	protected byte[] block;
	/** The IV, then the chaining value. */
	protected byte[] chainBlock;
	protected boolean encryptMode = true;
	protected boolean streamCipher;
	/** State and capability flags the transforms set. */
	protected boolean initialized, keyInitialized, ready, keyReady, dataReady, canEncrypt, canDecrypt, supportsEncrypt,
			supportsDecrypt, encrypting, decrypting, useIv, inPlace, processInPlace, blockAligned, chained, padded, buffered,
			streamMode, canTransformMultipleBlocks, canReuseTransform;
	/** The OFB feedback size in bytes. */
	private int feedback;

	protected BlockCipherBase(byte[] iv, int inputBlockBytes, int outputBlockBytes, int mode, int padding) {
		this.blockSize = inputBlockBytes;
		this.mode = mode;
		this.padding = padding;
		this.block = new byte[blockSize];
		this.chainBlock = new byte[blockSize];
		if (iv != null)
			System.arraycopy(iv, 0, chainBlock, 0, Math.min(iv.length, blockSize));
		this.feedback = blockSize;
	}

	/** Transforms block in place. */
	protected abstract void processBlock() throws Exception;

	/** Marks t as a decryptor and returns it. */
	static <T extends BlockCipherBase> T decryptor(T t) {
		t.encryptMode = false;
		return t;
	}

	/** The OFB feedback size in bits (8 for CipherProcessor's 8-bit OFB). */
	public void setTagLength(int bits) {
		feedback = Math.max(1, Math.min(blockSize, bits / 8));
	}

	public int getBlockSize() {
		return blockSize;
	}

	public int transformBlock(byte[] in, int off, int len, byte[] out, int outOff) {
		try {
			transformBlocks(in, off, len, out, outOff);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new CryptoException2(e);
		}
		return len;
	}

	public byte[] transformFinalBlock(byte[] in, int off, int len) {
		try {
			if (encryptMode && mode != 5)
				return transform(in, off, len);
			if (mode == 5)
				return encryptMode ? ctsEncrypt(in, off, len) : ctsDecrypt(in, off, len);
			if (!streamCipher && mode != 3 && mode != 4 && len % blockSize != 0)
				throw new CryptoException2(2001, "Length of the data to decrypt is invalid.");
			byte[] out = new byte[len];
			transformBlocks(in, off, len, out, 0);
			return streamCipher || mode == 3 || mode == 4 ? out : unpad(out);
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new CryptoException2(e);
		}
	}

	/** Encrypts the last bytes: pads them to whole blocks in ECB and CBC, then transforms them. */
	public byte[] transform(byte[] in, int offset, int count) throws Exception {
		if (!streamCipher && mode != 3 && mode != 4) {
			int pad = blockSize - count % blockSize;
			if (padding == 1 || (padding == 3 && pad == blockSize))
				pad = 0;
			if (pad == 0 && count % blockSize != 0)
				throw new CryptoException2("Length of the data to encrypt is invalid.");
			byte[] padded = new byte[count + pad];
			System.arraycopy(in, offset, padded, 0, count);
			if (padding == 5)
				System.arraycopy(CryptoUtils.generate(pad), 0, padded, count, pad);
			for (int i = count; i < padded.length; i++)
				if (padding == 2 || (i == padded.length - 1 && padding != 3))
					padded[i] = (byte) pad;
			in = padded;
			offset = 0;
			count = padded.length;
		}
		byte[] out = new byte[count];
		transformBlocks(in, offset, count, out, 0);
		return out;
	}

	private byte[] unpad(byte[] data) {
		if (padding == 1 || padding == 3 || data.length == 0)
			return data;
		int pad = data[data.length - 1] & 0xFF;
		boolean bad = pad < 1 || pad > blockSize || pad > data.length;
		for (int i = data.length - pad; !bad && padding != 5 && i < data.length - 1; i++)
			bad = data[i] != (padding == 2 ? (byte) pad : 0);
		if (bad)
			throw new CryptoException2(2001, "Padding is invalid and cannot be removed.");
		return ByteMemory.copyRange(data, 0, data.length - pad);
	}

	/** Runs len bytes through the mode: whole blocks in ECB, CBC and CTS, any length in OFB, CFB and a stream cipher. */
	protected void transformBlocks(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		if (streamCipher) {
			byte[] whole = block;
			for (int n; len > 0; len -= n, off += n, outOff += n) {
				n = Math.min(len, blockSize);
				block = n == blockSize ? whole : new byte[n];
				System.arraycopy(in, off, block, 0, n);
				processBlock();
				System.arraycopy(block, 0, out, outOff, n);
			}
			block = whole;
		}
		else if (mode == 2)
			encryptEcb(in, off, len, out, outOff);
		else if (mode == 3 && feedback < blockSize)
			shiftOfb(in, off, len, out, outOff);
		else if (mode == 3)
			encryptCfb(in, off, len, out, outOff);
		else if (mode == 4 && encryptMode)
			decryptCfb(in, off, len, out, outOff);
		else if (mode == 4)
			cfbDecrypt(in, off, len, out, outOff);
		else if (encryptMode)
			decryptCbc(in, off, len, out, outOff);
		else
			cbcDecrypt(in, off, len, out, outOff);
	}

	/** ECB: each block through processBlock(). */
	protected void encryptEcb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		for (; len > 0; len -= blockSize, off += blockSize, outOff += blockSize) {
			System.arraycopy(in, off, block, 0, blockSize);
			processBlock();
			System.arraycopy(block, 0, out, outOff, blockSize);
		}
	}

	/** CBC encryption: each block XORed with the chain, then enciphered; the result is the next chain. */
	protected void decryptCbc(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		for (; len > 0; len -= blockSize, outOff += blockSize) {
			for (int i = 0; i < blockSize; i++)
				block[i] = (byte) (chainBlock[i] ^ in[off++]);
			processBlock();
			System.arraycopy(block, 0, out, outOff, blockSize);
			System.arraycopy(block, 0, chainBlock, 0, blockSize);
		}
	}

	/** OFB: the key stream is the chain enciphered again and again. */
	protected void encryptCfb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		System.arraycopy(chainBlock, 0, block, 0, blockSize);
		while (len > 0) {
			processBlock();
			for (int i = 0; i < blockSize && len > 0; i++, len--)
				out[outOff++] = (byte) (block[i] ^ in[off++]);
		}
		System.arraycopy(block, 0, chainBlock, 0, blockSize);
	}

	/** CFB encryption: the enciphered chain XORed with the input; the cipher text is fed back. */
	protected void decryptCfb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		System.arraycopy(chainBlock, 0, block, 0, blockSize);
		while (len > 0) {
			processBlock();
			for (int i = 0; i < blockSize && len > 0; i++, len--)
				out[outOff++] = block[i] = (byte) (block[i] ^ in[off++]);
		}
		System.arraycopy(block, 0, chainBlock, 0, blockSize);
	}

	private void cbcDecrypt(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		byte[] next = new byte[blockSize];
		for (; len > 0; len -= blockSize, off += blockSize, outOff += blockSize) {
			System.arraycopy(in, off, next, 0, blockSize);
			System.arraycopy(next, 0, block, 0, blockSize);
			processBlock();
			for (int i = 0; i < blockSize; i++)
				out[outOff + i] = (byte) (block[i] ^ chainBlock[i]);
			System.arraycopy(next, 0, chainBlock, 0, blockSize);
		}
	}

	private void cfbDecrypt(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		while (len > 0) {
			System.arraycopy(chainBlock, 0, block, 0, blockSize);
			processBlock();
			for (int i = 0; i < blockSize && len > 0; i++, len--) {
				byte c = in[off++];
				out[outOff++] = (byte) (block[i] ^ c);
				chainBlock[i] = c;
			}
		}
	}

	/** OFB with a feedback shorter than the block: the register shifts by the feedback and takes the key stream in. */
	private void shiftOfb(byte[] in, int off, int len, byte[] out, int outOff) throws Exception {
		for (int n; len > 0; len -= n) {
			n = Math.min(len, feedback);
			System.arraycopy(chainBlock, 0, block, 0, blockSize);
			processBlock();
			for (int i = 0; i < n; i++)
				out[outOff++] = (byte) (block[i] ^ in[off++]);
			System.arraycopy(chainBlock, feedback, chainBlock, 0, blockSize - feedback);
			System.arraycopy(block, 0, chainBlock, blockSize - feedback, feedback);
		}
	}

	/** CTS encryption (CBC with cipher-text stealing): the last two blocks are swapped and the last one is cut short. */
	private byte[] ctsEncrypt(byte[] in, int off, int len) throws Exception {
		byte[] out = new byte[len];
		int rest = len % blockSize;
		if (rest == 0 || len < blockSize) {
			if (rest != 0)
				throw new CryptoException2("CTS needs at least one whole block.");
			decryptCbc(in, off, len, out, 0);
			return out;
		}
		int head = len - rest - blockSize;
		decryptCbc(in, off, head, out, 0);
		byte[] last = new byte[blockSize];
		decryptCbc(in, off + head, blockSize, last, 0);
		byte[] tail = new byte[blockSize];
		System.arraycopy(in, off + head + blockSize, tail, 0, rest);
		decryptCbc(tail, 0, blockSize, out, head);
		System.arraycopy(last, 0, out, head + blockSize, rest);
		return out;
	}

	private byte[] ctsDecrypt(byte[] in, int off, int len) throws Exception {
		byte[] out = new byte[len];
		int rest = len % blockSize;
		if (rest == 0 || len < blockSize) {
			if (rest != 0)
				throw new CryptoException2(2001, "CTS needs at least one whole block.");
			cbcDecrypt(in, off, len, out, 0);
			return out;
		}
		int head = len - rest - blockSize;
		cbcDecrypt(in, off, head, out, 0);
		System.arraycopy(in, off + head, block, 0, blockSize);
		processBlock();
		byte[] stolen = new byte[blockSize];
		System.arraycopy(in, off + head + blockSize, stolen, 0, rest);
		System.arraycopy(block, rest, stolen, rest, blockSize - rest);
		for (int i = 0; i < rest; i++)
			out[head + blockSize + i] = (byte) (block[i] ^ stolen[i]);
		cbcDecrypt(stolen, 0, blockSize, out, head);
		return out;
	}
}
