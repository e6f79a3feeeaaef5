package GarnoRio;

class HuffmanTable {
	private short[] table;

	/*
	 * Builds the table for the fixed literal/length code, or returns null if the code lengths
	 * are rejected.
	 */
	static HuffmanTable createFixedLiteralTable(){
		try
		{
		byte[] litlenTable = new byte[288];
		for (int i = 0; i < 144; i++) {
			litlenTable[i] = 8;
		}
		for (int i = 144; i < 256; i++) {
			litlenTable[i] = 9;
		}
		for (int i = 256; i < 280; i++) {
			litlenTable[i] = 7;
		}
		for (int i = 280; i < 288; i++) {
			litlenTable[i] = 8;
		}
		return new HuffmanTable(litlenTable);
		}
		catch(InflaterException c)
		{
			if(c.getCode()==101)
				return null;
			else throw c;
		}
		
	}
	// Builds the table for the fixed distance code, or returns null if the code lengths are rejected.
	static HuffmanTable createFixedDistanceTable(){
		try
		{
		byte[] distTable = new byte[32];
		for (int i = 0; i < 32; i++) {
			distTable[i] = 5;
		}
		return new HuffmanTable(distTable);
		}
		catch(InflaterException c)
		{
			if(c.getCode()==101)
				return null;
			else throw c;
		}
	}
	
	HuffmanTable(byte[] codeLengths) throws InflaterException {
		buildTable(codeLengths);
	}

	private void buildTable(byte[] codeLengths) throws InflaterException {
		int[] blCount = new int[16];
		for (int i = 0; i < 16; i++)
			blCount[i] = 0;
		int[] nextCode = new int[16];
		for (int i = 0; i < 16; i++)
			nextCode[i] = 0;
		for (int i = 0; i < codeLengths.length; i++) {
			int bits = codeLengths[i];
			if (bits > 0)
				blCount[bits]++;
		}
		int code = 0;
		int tablesize = 512;
		for (int bits = 1; bits <= 15; bits++) {
			nextCode[bits] = code;

			code += blCount[bits] << (16 - bits);
			if (bits >= 10) {
				/*
				 * We need an extra table for codes longer than 9 bits. The extra table size
				 * is the maximal code for bits, shifted (reverted and aligned) to the left.
				 */
				tablesize += (code & 0x1ff80) - (nextCode[bits] & 0x1ff80) >> (16 - bits);
			}
		}
		if ((code & 0x7fff) != 0)
			throw new InflaterException(101, "Code lengths don't add up ");
		this.table = new short[tablesize];
		int extraOffset = 512;
		// entries of the 9-bit table that point into the extra tables
		for (int bits = 15; bits >= 10; bits--) {
			int end = code & 0x1ff80;
			code -= blCount[bits] << (16 - bits);
			int start = code & 0x1ff80;

			for (int i = start; i < end; i += 128) {
				int offset = BlockEncoder.bitReverse(i);
				table[offset] = (short) ((-extraOffset << 4) | bits);
				int increment = 1 << bits - 9;
				extraOffset += increment;
			}
		}

		for (int i = 0; i < codeLengths.length; i++) {
			int bits = codeLengths[i];
			if (bits == 0)
				continue;
			int treecode = nextCode[bits];
			int revcode = BlockEncoder.bitReverse(treecode);

			if (bits <= 9) {
				do {
					table[revcode] = (short) (i << 4 | bits);
					revcode += (1 << bits);
				} while (revcode < 512);
			} else {
				short entryPtr = table[revcode & 0x1ff];

				int value = -(entryPtr >> 4);
				int overflowbits = 1 << (entryPtr & 15);
				do {
					table[value | revcode >> 9] = (short) (i << 4 | bits);
					revcode += (1 << bits);
				} while (revcode < overflowbits);
			}
			nextCode[bits] = treecode + (1 << (16 - bits));
		}
	}

	/**
	 * Decodes the next symbol from the input. Returns -1 if not enough bits are available.
	 */
	public int decodeSymbol(BitInput input) {

		int bits;
		/*
		 * Look ahead 9 bits, the size of the main lookup table. If fewer bits are available, the
		 * symbol may still be decodable from the remaining bits.
		 */
		int lookahead = input.peekBits(9);
		if (lookahead >= 0) {
			// .. We have enough bits to handle the symbol
			//
			int symbol = this.table[lookahead];
			if (symbol >= 0) {
				bits = symbol & 15;
				input.dropBits((bits));
				return symbol >> 4;
			}
			int secondLookahead = input.peekBits(symbol & 15);
			if (secondLookahead >= 0) {
				// .. only secondary table has enough bits for symbol decoding
				//
				symbol = table[-(symbol >> 4) | (secondLookahead >> 9)];
				bits = symbol & 15;
				input.dropBits((bits));
				return symbol >> 4;
			}
			int bitlen = input.getAvailableBits();
			lookahead = input.peekBits(bitlen);
			symbol = table[-(symbol >> 4) | (lookahead >> 9)];
			if ((symbol & 15) <= bitlen) // check whether enough bits are available, - if not return -1;
			{
				bits = symbol & 15;
				input.dropBits((bits));
				return symbol >> 4;
			}
			return -1;

		}
		int bitlen = input.getAvailableBits();
		int s1 = input.peekBits(bitlen);
		int symbol = table[s1];
		if (symbol >= 0 && (symbol & 15) <= bitlen) {
			bits = symbol & 15;
			input.dropBits((bits));
			return symbol >> 4;
		} else
			return -1;
	}
}
