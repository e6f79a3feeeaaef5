package GarnoRio;

/**
 * The TEA family cores on a 128-bit key (four big-endian words): TEA and XTEA on 64-bit blocks, where rounds counts Feistel
 * rounds (two a cycle; 64 is the standard 32 cycles), and XXTEA (corrected block TEA) on a whole block of 32-bit words.
 */
class TeaAlgorithm {
	private static final int DELTA = 0x9E3779B9;

	static void expandKey(byte[] key, int[] k) {
		for (int i = 0; i < 16; i++)
			k[i / 4] = (k[i / 4] << 8) | (i < key.length ? key[i] & 0xFF : 0);
	}

	/** TEA: enciphers an 8-byte block. */
	static void process(byte[] block, int[] k, int rounds) {
		encryptBlocks(block, k, rounds, 2);
	}

	/** XTEA: enciphers an 8-byte block. */
	static void encipher(byte[] block, int[] k, int rounds) {
		encryptBlocks(block, k, rounds, 1);
	}

	/** Enciphers each 8 bytes of block: variant 1 is XTEA, any other TEA. */
	static void encryptBlocks(byte[] block, int[] k, int rounds, int variant) {
		for (int at = 0; at + 8 <= block.length; at += 8) {
			int v0 = ByteMemory.readInt(block, at, 4), v1 = ByteMemory.readInt(block, at + 4, 4), sum = 0;
			for (int i = 0; i < rounds / 2; i++) {
				if (variant == 1) {
					v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
					sum += DELTA;
					v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
				}
				else {
					sum += DELTA;
					v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
					v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
				}
			}
			ByteMemory.writeLong(v0, block, at, 4);
			ByteMemory.writeLong(v1, block, at + 4, 4);
		}
	}

	/** Deciphers each 8 bytes of block: variant 1 is XTEA, any other TEA. */
	static void decryptBlocks(byte[] block, int[] k, int rounds, int variant) {
		for (int at = 0; at + 8 <= block.length; at += 8) {
			int v0 = ByteMemory.readInt(block, at, 4), v1 = ByteMemory.readInt(block, at + 4, 4), sum = DELTA * (rounds / 2);
			for (int i = 0; i < rounds / 2; i++) {
				if (variant == 1) {
					v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
					sum -= DELTA;
					v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
				}
				else {
					v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
					v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
					sum -= DELTA;
				}
			}
			ByteMemory.writeLong(v0, block, at, 4);
			ByteMemory.writeLong(v1, block, at + 4, 4);
		}
	}

	/** XXTEA: enciphers the whole block. */
	static void transform(byte[] block, int[] k) {
		xxtea(block, k, true);
	}

	/** XXTEA over the whole block; the block and key sizes are those of the arrays. */
	static void encryptBlock(byte[] block, int[] k, int blockSize, int keyBits) {
		xxtea(block, k, true);
	}

	static void decryptBlock(byte[] block, int[] k, int blockSize, int keyBits) {
		xxtea(block, k, false);
	}

	/** The core of a TEA-family decryptor: variant 0 XXTEA, 1 XTEA, 2 TEA. */
	static BlockCoreTransform.Core core(byte[] key, final int rounds, final int variant) {
		final int[] k = new int[4];
		expandKey(key, k);
		return (block, forward) -> {
			if (variant == 0)
				xxtea(block, k, forward);
			else if (forward)
				encryptBlocks(block, k, rounds, variant);
			else
				decryptBlocks(block, k, rounds, variant);
		};
	}

	private static void xxtea(byte[] block, int[] k, boolean forward) {
		int n = block.length / 4;
		if (n < 2)
			return;
		int[] v = new int[n];
		for (int i = 0; i < n; i++)
			v[i] = ByteMemory.readInt(block, 4 * i, 4);
		int rounds = 6 + 52 / n, sum, y, z, e, p;
		if (forward) {
			sum = 0;
			z = v[n - 1];
			while (rounds-- > 0) {
				sum += DELTA;
				e = (sum >>> 2) & 3;
				for (p = 0; p < n; p++) {
					y = v[(p + 1) % n];
					z = v[p] += mx(sum, y, z, p, e, k);
				}
			}
		}
		else {
			sum = rounds * DELTA;
			y = v[0];
			while (rounds-- > 0) {
				e = (sum >>> 2) & 3;
				for (p = n - 1; p >= 0; p--) {
					z = v[(p + n - 1) % n];
					y = v[p] -= mx(sum, y, z, p, e, k);
				}
				sum -= DELTA;
			}
		}
		for (int i = 0; i < n; i++)
			ByteMemory.writeLong(v[i], block, 4 * i, 4);
	}

	private static int mx(int sum, int y, int z, int p, int e, int[] k) {
		return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
	}
}
