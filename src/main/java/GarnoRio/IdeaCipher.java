package GarnoRio;

/** The IDEA core: the 52 16-bit subkeys of a 128-bit key, for enciphering (expandKey) or deciphering (expandKeyInverse), and one 64-bit block. */
class IdeaCipher {
	static void expandKey(byte[] key, short[] ek) {
		int[] k = new int[52];
		for (int i = 0; i < 8; i++)
			k[i] = (key[2 * i] & 0xFF) << 8 | (key[2 * i + 1] & 0xFF);
		for (int i = 8; i < 52; i++) {
			int base = i - (i & 7) - 8;
			int a = base + ((i + 1) & 7), b = base + ((i + 2) & 7);
			k[i] = ((k[a] << 9) | (k[b] >>> 7)) & 0xFFFF;
		}
		for (int i = 0; i < 52; i++)
			ek[i] = (short) k[i];
	}

	static void expandKeyInverse(byte[] key, short[] dk) {
		short[] ek = new short[52];
		expandKey(key, ek);
		int p = 52, e = 0;
		int t1 = mulInv(ek[e++]), t2 = -ek[e++], t3 = -ek[e++];
		dk[--p] = (short) mulInv(ek[e++]);
		dk[--p] = (short) t3;
		dk[--p] = (short) t2;
		dk[--p] = (short) t1;
		for (int r = 0; r < 8; r++) {
			t1 = ek[e++];
			dk[--p] = ek[e++];
			dk[--p] = (short) t1;
			t1 = mulInv(ek[e++]);
			t2 = -ek[e++];
			t3 = -ek[e++];
			dk[--p] = (short) mulInv(ek[e++]);
			if (r < 7) {
				dk[--p] = (short) t2;
				dk[--p] = (short) t3;
			}
			else {
				dk[--p] = (short) t3;
				dk[--p] = (short) t2;
			}
			dk[--p] = (short) t1;
		}
	}

	/** Runs one block through the given subkeys. */
	static void processBlock(byte[] block, short[] key) {
		int x1 = ByteMemory.readInt(block, 0, 2), x2 = ByteMemory.readInt(block, 2, 2), k = 0;
		int x3 = ByteMemory.readInt(block, 4, 2), x4 = ByteMemory.readInt(block, 6, 2);
		for (int r = 0; r < 8; r++) {
			x1 = mul(x1, key[k++] & 0xFFFF);
			x2 = (x2 + key[k++]) & 0xFFFF;
			x3 = (x3 + key[k++]) & 0xFFFF;
			x4 = mul(x4, key[k++] & 0xFFFF);
			int s3 = x3, s2 = x2;
			x3 = mul(x3 ^ x1, key[k++] & 0xFFFF);
			x2 = mul(((x2 ^ x4) + x3) & 0xFFFF, key[k++] & 0xFFFF);
			x3 = (x3 + x2) & 0xFFFF;
			x1 ^= x2;
			x4 ^= x3;
			x2 ^= s3;
			x3 ^= s2;
		}
		ByteMemory.writeLong(mul(x1, key[k++] & 0xFFFF), block, 0, 2);
		ByteMemory.writeLong(x3 + key[k++], block, 2, 2);
		ByteMemory.writeLong(x2 + key[k++], block, 4, 2);
		ByteMemory.writeLong(mul(x4, key[k] & 0xFFFF), block, 6, 2);
	}

	/** Multiplication modulo 65537, where 0 stands for 65536. */
	private static int mul(int a, int b) {
		if (a == 0)
			return (0x10001 - b) & 0xFFFF;
		if (b == 0)
			return (0x10001 - a) & 0xFFFF;
		long p = (long) a * b;
		int lo = (int) (p & 0xFFFF), hi = (int) (p >>> 16);
		return (lo - hi + (lo < hi ? 1 : 0)) & 0xFFFF;
	}

	private static int mulInv(int x) {
		x &= 0xFFFF;
		if (x <= 1)
			return x;
		return java.math.BigInteger.valueOf(x).modInverse(java.math.BigInteger.valueOf(0x10001)).intValue() & 0xFFFF;
	}
}
