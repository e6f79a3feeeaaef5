package GarnoRio;

import java.io.IOException;

class AesCtrStream
{
//#region Members/Constants
	SymmetricAlgorithm cipher = null;
	CipherParameters keyParams = null;
	byte[] counter = new byte[16];
	int blockSize = 16;
//#endregion

//#region Constructors
	/**
	 * Initialize a new instance of the AES keystream generator with the
	 * specified parameters.
	 * @param key the encryption key to use
	 * @throws CryptoException encountered during crypto operations
	 */
	public AesCtrStream(byte[] key) throws CryptoException 
	{
        this.cipher = CipherUtil.create("aes");
        CipherUtil.setMode(this.cipher, 2);
        this.keyParams = this.cipher.createEncryptor(key, new byte[this.blockSize]);

		// start counter at 1
		for (int i = 1; i < this.counter.length; i++) {
			this.counter[i] = 0x0;
		}
		this.counter[0] = 0x1;
	}
//#endregion

//#region Public Methods
	/// <summary>
	/// Gets the AES block size (used for encryption).
	/// </summary>
	public int getBlockSize() {
		return this.blockSize;
	}

	private void incrementCounter() 
	{
		for (int i = 0; i < this.counter.length; i++) {
			this.counter[i] = (byte)(this.counter[i] + 1 & 0xFF);// mod 256
			if (this.counter[i] != 0x0) {	// no overflow
				break;
			}
		}
	}
	
	/**
	 * Gets the next keystream block.
	 * @return a buffer with the data.
	 * @throws Exception encountered during crypto operations
	 */
    public byte[] nextKeystreamBlock() throws Exception
	{
		byte[] gamma = new byte[this.counter.length];
        keyParams.transformBlock(this.counter, 0, this.blockSize, gamma, 0);
		incrementCounter();
		return gamma;
	}

	/**
	 * Encrypt data by applying XOR with keystream numbers.
	 * @param data data to XOR
	 * @throws IOException signals that an I/O exception has occurred
	 */
	public void xorBlock(byte[] data) throws IOException
	{
		if (data.length != this.counter.length)  {
            throw new IOException("Wrong data size for AES encryption.");
		}
		
		try
		{
			byte[] gamma = nextKeystreamBlock();

			for (int i = 0; i < data.length; i++) {
				data[i] ^= gamma[i];
			}
        } catch (Exception e )
        {
            throw new IOException("Unable to get keystream block.");
        }
	}

	/// <summary>
	/// Encrypt data by applying XOR with keystream numbers.
	/// </summary>
	/// <param name="data"></param>
	public void xorAll(byte[] data) throws IOException
	{
        xorRange(data, 0, data.length);
    }

    public void xorRange(byte[] data, int idx, int cb) throws IOException
    {
        if (cb % this.blockSize != 0) {
			throw new IOException("EncryptData: Block size mismatch.");
		}
		
		try
		{
			while (cb > 0)
			{
				byte[] gamma = nextKeystreamBlock();
				for (int i = 0; i < gamma.length; i++) {
                    data[idx + i] ^= gamma[i];
				}
                idx += this.blockSize;
                cb -= this.blockSize;
			}
        } catch (Exception e )
        {
            throw new IOException("EncryptData: Unable to encrypt data.");
        }
    }
//#endregion
}
