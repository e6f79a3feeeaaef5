/*
 * Supplies the block loops for a cipher whose single-block step is processBlock, which works in
 * place on the shared block buffer. The ECB and CBC loops move whole blocks through that buffer.
 * The CFB loops use it as a register that is kept in chainBlock between calls. transform pads or
 * checks the length before handing the input to transformBlocks.
 */
package GarnoRio;

abstract class BlockCipherMode extends BlockCipherBase
{
//#region Internal Methods
	protected BlockCipherMode(byte[] key, int offset, int length, int cm, int op) 
	{
        super(key, offset, length, cm, op);
	}
//#endregion

//#region Inherited Methods
	@Override
    protected void encryptEcb(byte[] rgb, int ib, int cb, byte[] rgbOut, int ibOut) throws Exception
	{
		// Each pass copies a full blockSize bytes, so cb must be a multiple of blockSize.
		while (cb > 0)
		{
            System.arraycopy(rgb, ib, this.block, 0, this.blockSize);
			ib += this.blockSize;
			processBlock();
			System.arraycopy(this.block, 0, rgbOut, ibOut, this.blockSize);
			ibOut += this.blockSize;
			cb -= this.blockSize;
		}
	}

	@Override
    protected void decryptCbc(byte[] rgb, int ib, int cb, byte[] rgbOut, int ibOut) throws Exception
	{
        // Seeding block with chainBlock XORs the first input block with the stored chaining value,
        // and each later block with the previous output left in block.
        System.arraycopy(this.chainBlock, 0, this.block, 0, this.blockSize);
		while (cb > 0)
		{
            for (int i = 0; i < this.blockSize; i++)
            {
                this.block[i] ^= rgb[ib++];
            }
            processBlock();
            System.arraycopy(this.block, 0, rgbOut, ibOut, this.blockSize);
            ibOut += this.blockSize;
            cb -= this.blockSize;
        }
        // Keeping the last output lets a following call continue the chain.
        System.arraycopy(this.block, 0, this.chainBlock, 0, this.blockSize);
	}
//#endregion

//#region Abstract Methods
	protected abstract void processBlock() throws Exception;
//#endregion

//#region Protected Methods
	@Override
    protected void encryptCfb(byte[] rgb, int ib, int cb, byte[] rgbOut, int ibOut) throws Exception
	{
        System.arraycopy(this.chainBlock, 0, this.block, 0, this.blockSize);
		while (cb > 0)
		{
			processBlock();
			// Limits the last pass to the bytes left, e.g. cb 20 with blockSize 16 gives passes of
			// 16 then 4.
			int step = Math.min(cb, this.blockSize);
            for (int i = 0; i < step; i++)
            {
                // block keeps the processBlock output, not the result, so the next pass transforms
                // that output again.
                rgbOut[ibOut++] = (byte)(this.block[i] ^ rgb[ib++]);
                cb--;
            }
        }
        System.arraycopy(this.block, 0, this.chainBlock, 0, this.blockSize);
	}

	@Override
    protected void decryptCfb(byte[] rgb, int ib, int cb, byte[] rgbOut, int ibOut) throws Exception
	{
        System.arraycopy(this.chainBlock, 0, this.block, 0, this.blockSize);
		while (cb > 0)
		{
			processBlock();
			int step = Math.min(cb, this.blockSize);
            for (int i = 0; i < step; i++)
            {
                // Here block is overwritten with the XOR result, so the output bytes feed the next
                // processBlock.
                this.block[i] = (byte)(this.block[i] ^ rgb[ib++]);
                rgbOut[ibOut++] = this.block[i];
                cb--;
            }
        }
        System.arraycopy(this.block, 0, this.chainBlock, 0, this.blockSize);
	}

	@Override
	public byte[] transform(byte[] rgb, int offset, int count) throws Exception 
	{
		if (offset + count > rgb.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
		}
		
        int mod = count % this.blockSize;
        // modes 4 and 3 take input of any length
        if (this.mode != 4 && this.mode != 3) {
			// padding 1 means no padding
			if (mod > 0 && this.padding == 1) {
                throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
			}

            if (this.padding != 1) {
                int diff = this.blockSize - mod;
				// diff ranges from 1 to blockSize, e.g. blockSize 16 and count 20 give diff 12,
				// and count 32 gives a whole extra block of 16, except with zero padding.
				if (diff > 0 && (mod > 0 || this.padding != 3)) {
                    byte[] tmp = new byte[count + diff];
					System.arraycopy(rgb, offset, tmp, 0, count);

                    byte pad = 0x0;
                    switch (this.padding) {
                        case 2:
                            // pad with the pad length
                            pad = (byte)diff;
						break;
                        case 3:
                            // pad with zeros
							pad = 0x0;
						break;
						default:
							break;
					}
					
					for (int i = count; i < count + diff; i++) {
						// Padding values above 3 write zeros with diff in the final byte.
						tmp[i] = this.padding > 3 && i == count + diff - 1 ? (byte)diff : pad;
					}
					rgb = tmp;
					offset = 0;
                    count += diff;
				}
			}
		}
		
        byte[] res = new byte[count];
        transformBlocks(rgb, offset, count, res, 0);
		return res;
	}
//#endregion
}
