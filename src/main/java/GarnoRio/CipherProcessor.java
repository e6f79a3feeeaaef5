/*
 * Encrypts and decrypts data with a chosen symmetric engine, taking input from a caller stream, a
 * file or an in-memory byte array, and writing to a caller stream, a file or outputData. Setters
 * and getConfigProperty only store settings. encrypt and decrypt run processStream, which opens
 * the streams, feeds fixed-size chunks to process and ends with one final call. The shared field
 * state drives process: while it is 0 or 1, the next call runs initCipher, which configures the
 * engine, derives or checks the key and IV, and builds transform. Setters that change key, IV or
 * data call clearState, so the following call rebuilds the cipher.
 */
package GarnoRio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CipherProcessor extends ConnectionBase 
{
	/**
	 * Prefers the caller's IV in ivBuffer; otherwise returns ivFallback, which initCipher fills
	 * with a copy of ivBuffer or with random bytes, so an IV generated during encryption can be
	 * read here.
	 */
	public byte[] getIv()
	{
		if (ivBuffer.length() > 0)
			return ivBuffer.getBytes();

		return ivFallback.getBytes();
	}

	public void setIv(byte[] iv)
	{
		// Setting state to 0 makes the next process call rerun initCipher with the new IV instead
		// of continuing with the old transform.
		clearState();
		
		ivBuffer.setBytes(iv);
	}

	public byte[] getKey()
	{
		return key.getBytes();
	}

	public void setKey(byte[] key)
	{
		clearState();

		this.key.setBytes(key);
	}

	public int getCipherMode()
	{
		return cipherMode;
	}

	/**
	 * No check happens here; applyCipherMode reads the value at the next cipher setup and rejects
	 * anything outside 0 to 6 with code 101.
	 */
	public void setCipherMode(int value)
	{
		cipherMode = value;
	}

	public int getPaddingMode()
	{
		return paddingMode;
	}

	/**
	 * Read only at cipher setup, where applyPadding maps it to an engine code.
	 */
	public void setPaddingMode(int value)
	{
		paddingMode = value;
	}

	public int getBlockSize()
	{
		// The engine reports bits; callers divide by 8 to get bytes.
		return CipherUtil.blockSize(cipher);
	}

	public void setBlockSize(int value)
	{
		// On a rejected size, blockSize is reset to 0 so the next initCipher does not retry the
		// stored value, then error 107 is thrown.
		try
		{
			cipher.checkBlockSize(value);
		}
		catch (NoSuchAlgoException ex)
		{
			blockSize = 0;
			throw new CryptoException2(107, "Block size is not valid for this algorithm.");
		}

		// Both IV buffers are resized to one block in bytes, e.g. 128 bits gives 16 bytes.
		ivBuffer.setLength(value / 8);
		ivFallback.setLength(value / 8);

		this.applyBlockSize(value);
	}

	/**
	 * Public hook that passes an already validated size to the engine.
	 */
	public void applyBlockSize(int value)
	{
		cipher.setBlockSize(value);
	}

	public int getKeySize()
	{
		try
		{
			// Returned in bits; an engine failure surfaces as code 108.
			return CipherUtil.keySize(cipher);
		}
		catch (NoSuchAlgoException ex)
		{
			throw new CryptoException2(108, "Key size is not valid for this algorithm.");
		}
	}

	public void setKeySize(int value)
	{
		try
		{
			// Applied to the current engine object, so a later setAlgorithm or setVariant, which
			// creates a new engine, does not keep this size.
			CipherUtil.setKeyBits(cipher, value);
		}
		catch (NoSuchAlgoException ex)
		{
			throw new CryptoException2(108, "Key size is not valid for this algorithm.");
		}
	}

	public byte[] getInputData()
	{
		return inputData.getBytes();
	}

	public void setInputData(byte[] bytes)
	{
		clearState();

		inputData.setBytes(bytes);
	}

	public byte[] getOutputData()
	{
		return outputData.getBytes();
	}

	public String getInputFile()
	{
		return inputFile.getText();
	}

	public void setInputFile(String path)
	{
		clearState();

		inputFile.setText(path);
	}

	public String getOutputFile()
	{
		return outputFile.getText();
	}

	public void setOutputFile(String path)
	{
		clearState();

		outputFile.setText(path);
	}

	public void setAlgorithm(int value)
	{
		// Recreates the engine at once through initAlgorithm.
		algorithm = value;
		initAlgorithm();
	}

	public int getAlgorithm()
	{
		return algorithm;
	}

	public boolean isHexEncoding()
	{
		return hexEncoding;
	}

	public void setHexEncoding(boolean value)
	{
		hexEncoding = value;
	}

	public boolean isOverwrite()
	{
		return overwrite;
	}

	public void setOverwrite(boolean value)
	{
		overwrite = value;
	}

	public boolean isUseIV()
	{
		return useIV;
	}

	public void setUseIV(boolean value)
	{
		useIV = value;
	}

	public void setKeyPassword(String value)
	{
		keyPassword.setText(value);
	}

	public String getKeyPassword()
	{
		return keyPassword.getText();
	}

	/**
	 * Replaces the engine whatever the current algorithm is: 0 gives xxtea, 1 xtea, 2 tea; any
	 * other value is stored but leaves the engine unchanged.
	 */
	public void setVariant(int value)
	{
		variant = value;

		try
		{
			if (variant == 0)
			{
				cipher = CipherUtil.create("xxtea");
			}
			else if (variant == 1)
			{
				cipher = CipherUtil.create("xtea");
			}
			else if (variant == 2)
			{
				cipher = CipherUtil.create("tea");
			}
		}
		catch (NoSuchAlgoException ex)
		{
			throw new CryptoException2(101, ex.getMessage());
		}
	}

	public int getVariant()
	{
		return variant;
	}

	public void setTeaRounds(int value)
	{
		// The value is always stored so configureEngine can reapply it to an engine created later;
		// variant 0 never receives it here.
		teaRounds = value;

		// The cast requires the current engine to be a TeaEngine, as setVariant creates it.
		if (variant == 2)
		{
			((TeaEngine)cipher).setRounds(teaRounds);
		}
		else if (variant == 1)
		{
			((TeaEngine)cipher).setRounds(teaRounds);
		}
	}

	public void setKeyPasswordAlgorithm(String value)
	{
		keyPasswordAlgorithm.setText(value);
	}

	/**
	 * Runs the whole configured input through the cipher in one pass, including the final block.
	 */
	public void encrypt() throws CryptoException2
	{
		processStream(true);
	}

	public void decrypt() throws CryptoException2
	{
		processStream(false);
	}

	/**
	 * Incremental use: every call before the final one keeps a trailing block buffered, so pass
	 * last as true on the final chunk to flush it; output length need not match input length.
	 */
	public byte[] encryptBytes(byte[] buffer, boolean last)
	{
		return process(true, buffer, buffer.length, last);
	}

	public byte[] decryptBytes(byte[] buffer, boolean last)
	{
		return process(false, buffer, buffer.length, last);
	}

	public void resetCipher()
	{
		reset();
	}
	
	public void setInputStream(InputStream value)
	{
		inputStream = value;
	}
	
	public void setOutputStream(OutputStream value)
	{
		outputStream = value;
	}

	/**
	 * Each branch returns the current value as text on a read, or applies the new value on a write
	 * and falls through to return an empty string; BlockSize and IncludeIV are only recognised
	 * when the algorithm is not 6, otherwise the base class gets the request.
	 */
	@Override
	protected String getConfigProperty(PropertyRequest request) throws CryptoException2
	{
		if (request.matches("CloseInputStreamAfterProcessing"))
		{
			if (request.isRead())
				return "" + closeInputAfterProcessing;

			closeInputAfterProcessing = request.getBoolean();
		}
		else if (request.matches("CloseOutputStreamAfterProcessing"))
		{
			if (request.isRead())
				return "" + closeOutputAfterProcessing;

			closeOutputAfterProcessing = request.getBoolean();
		}
		else if (request.matches("BlockSize") && algorithm != 6)
		{
			if (request.isRead())
				return "" + getBlockSize();

			// Only stored; initCipher passes it to setBlockSize at the next setup, where an
			// invalid size throws 107.
			blockSize = request.getInt();
		}
		else if (request.matches("KeySize"))
		{
			if (request.isRead())
				return "" + getKeySize();

			setKeySize(request.getInt());
		}
		else if (request.matches("IncludeIV") && algorithm != 6)
		{
			if (request.isRead())
				return "" + isUseIV();

			setUseIV(request.getBoolean());
		}
		else if (request.matches("TeaRounds"))
		{
			if (request.isRead())
				return "" + teaRounds;

			setTeaRounds(request.getInt());
		}
		else if (request.matches("XTEAAlgorithm"))
		{
			if (request.isRead())
				return "" + xteaAlgorithm;

			xteaAlgorithm = request.getInt();
		}
		else if (request.matches("KeyPasswordAlgorithm"))
		{
			if (request.isRead())
				return "" + keyPasswordAlgorithm.getText();

			setKeyPasswordAlgorithm(request.getString());
		}
		else if (request.matches("UseFIPSCompliantAPI"))
		{
			if (request.isRead())
				return super.getConfigProperty(request);
			
			// Need to enact the change if it's different.
			if (useFipsCompliantApi != request.getBoolean())
			{
				// The base class applies the change, then the engine is rebuilt so the new setting
				// reaches it; writing the same value does nothing.
				super.getConfigProperty(request);
				initAlgorithm();
			}
		}
		else if (request.matches("CipherMode"))
		{
			if (request.isRead())
				return "" + getCipherMode();

			setCipherMode(request.getInt());
		}
		else if (request.matches("KeyPasswordSalt"))
		{
			if (request.isRead())
				return "" + keyPasswordSalt.getText();

			keyPasswordSalt.setText(request.getString());
		}
		else if (request.matches("DigestPasswordIterations"))
		{
			if (request.isRead())
				return "" + digestIterations;

			digestIterations = request.getInt();
		}
		else if (request.matches("AdditionalAuthData"))
		{
			if (request.isRead())
				return "" + additionalAuthData.getText();

			additionalAuthData.setText(request.getString());
		}
		else if (request.matches("AuthTag"))
		{
			if (request.isRead())
				return "" + authTag.getText();

			authTag.setText(request.getString());
		}
		else if (request.matches("AuthTagLength"))
		{
			if (request.isRead())
				return "" + authTagLength;

			authTagLength = request.getInt();
		}
		else
		{
			return super.getConfigProperty(request);
		}
		
		return "";
	}

	/**
	 * Clears all buffers and restores defaults: authTagLength 96, teaRounds 64, digestIterations
	 * -1 meaning automatic. It leaves algorithm, the engine, useIV, blockSize,
	 * keyPasswordAlgorithm and both close-after settings unchanged.
	 */
	protected void reset() throws CryptoException2
	{
		clearState();
		
		inputData.clear();		
		outputData.clear();		
		inputFile.clear();		
		outputFile.clear();		
		outputBuffer.clear();		
		inputBuffer.clear();	
		key.clear();	
		ivBuffer.clear();		
		ivFallback.clear();
		keyPassword.clear();		
		keyPasswordSalt.clear();		
		
		additionalAuthData.clear();		
		authTag.clear();		
			
		// Only streams this class opened, or that the close-after settings mark, are closed; if
		// outputStream is then an in-memory stream, its bytes are copied into outputData again.
		closeStreams();
		
		processedLength	= 0;									
		totalInputLength		= 0;			
		authTagLength		= 96;
			
		overwrite		= false;
		hexEncoding			= false;
		paddingMode			= 0;
		cipherMode			= 0;
		xteaAlgorithm		= 0;
		teaRounds = 64;
		variant		= 0;
		digestIterations	= -1;
	}

	/**
	 * Maps algorithm codes 0 to 9 to new engine instances; code 7 picks its engine from variant,
	 * and unknown codes throw 101.
	 */
	protected void initAlgorithm()
	{
		try
		{
			switch (algorithm)
			{
				case 0:
					cipher = CipherUtil.create("aes");
					break;

				case 1:
					cipher = CipherUtil.create("blowfish");
					break;

				case 2:
					cipher = CipherUtil.create("cast5");
					break;

				case 3:
					cipher = CipherUtil.create("des");
					break;

				case 4:
					cipher = CipherUtil.create("idea");
					break;

				case 5:
					cipher = CipherUtil.create("rc2");
					break;

				case 6:
					cipher = CipherUtil.create("rc4");
					break;

				case 7:
				
					// Any variant other than 0, 1 or 2 makes the TEA family unsupported.
					if (variant == 0 || variant == 1 || variant == 2)
						setVariant(variant);
					else
						throw new CryptoException2(101, "Unsupported algorithm");

					break;

				case 8:
					cipher = CipherUtil.create("3des");
					break;

				case 9:
					cipher = CipherUtil.create("twofish");
					break;

				default:
					throw new CryptoException2(101, "Unsupported algorithm");
			}
		}
		catch (NoSuchAlgoException ex)
		{
			throw new CryptoException2(101, ex.getMessage());
		}
	}

	protected void configureEngine(boolean encrypt)
	{
		// Only the TEA family (algorithm 7) needs extra engine setup.
		if (algorithm != 7)
			return;

		if (variant == 0)
		{
			// xxtea with a block size above 2048 bits rejects padding modes 0, 3 and 4 with code
			// 119.
			if (getBlockSize() > 2048)
			{
				if (getPaddingMode() == 0 || getPaddingMode() == 3 || getPaddingMode() == 4)
				{
					throw new CryptoException2(119, "Invalid PaddingMode.");
				}
			}
		}
		
		// Reapplies rounds to the engine, which setVariant may have just replaced.
		setTeaRounds(teaRounds);

		if (variant == 1)
			((TeaEngine)cipher).setXteaAlgorithm(xteaAlgorithm);
	}

	/**
	 * Resets the progress counters and opens input and output for one run. Input comes from the
	 * caller stream if set, else from inputFile, else from inputData; output likewise goes to the
	 * caller stream, outputFile or an in-memory stream.
	 */
	private void openStreams()
	{
		processedLength	= 0;									
		totalInputLength		= 0;

		if (outputStream == null)
		{
			// Checked before anything is opened, so this failure leaves no stream to close.
			if (outputFile.length() > 0 && !overwrite && HexCodec.exists(outputFile.getText()))
				throw new CryptoException2(111, "OutputFile already exists and Overwrite is False.");
		}

		closeOutputAfter = false;
		closeInputAfter = false;

		if (inputStream == null)
		{
			// A stream opened here is always closed after the run; a caller stream follows
			// CloseInputStreamAfterProcessing.
			closeInputAfter = true;

			if (inputFile.length() > 0)
			{
				try
				{
					inputStream = new FileInputStream(inputFile.getText());
				}
				catch (FileNotFoundException ioex)
				{
					throw new CryptoException2(305, "An I/O exception has occurred: " + CryptoException2.describe(ioex));
				}
			}
			else
			{
				inputStream = new ByteArrayInputStream(inputData.getBytes());
			}	
		}
		else
		{
			closeInputAfter = closeInputAfterProcessing;
		}		

		try
		{
			// Used only for the progress percentage; an exception leaves -1, so reportProgress
			// gets -1 as the percentage.
			totalInputLength = inputStream.available();
		}
		catch (IOException ioex)
		{
			totalInputLength = -1;
		}
		
		if (outputStream == null)
		{
			closeOutputAfter = true;

			if (outputFile.length() > 0)
			{
				try
				{
					outputStream = new FileOutputStream(outputFile.getText());
				}
				catch (FileNotFoundException ioex)
				{
					throw new CryptoException2(306, "An I/O exception has occurred: " + CryptoException2.describe(ioex));
				}
			}
			else
			{
				outputStream = new ByteArrayOutputStream();
			}
		}
		else
		{
			closeOutputAfter = closeOutputAfterProcessing;
		}
	}

	/**
	 * Closes only streams flagged for closing and nulls them, so the next openStreams reopens from
	 * the current settings. For an in-memory output, its bytes are copied into outputData first so
	 * getOutputData returns the result. A close failure becomes code 304.
	 */
	private void closeStreams()
	{
		try
		{
			if (closeInputAfter && inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}

			if (closeOutputAfter && outputStream != null)
			{
				if (outputStream instanceof ByteArrayOutputStream)
				{
					outputData.setBytes(((ByteArrayOutputStream)outputStream).toByteArray());
				}

				outputStream.close();
				outputStream = null;
			}
		}
		catch (IOException ioex)
		{
			throw new CryptoException2(304, "Error writing data.");
		}
	}

	/**
	 * Order matters here: the engine is chosen and given its mode, padding and block size first,
	 * because key and IV lengths are read from it afterwards, and the transform is built last from
	 * the keyed engine.
	 */
	private void initCipher(boolean encrypting) throws CryptoException2
	{
		configureEngine(encrypting);
	
		// AES in cipher mode 6 runs as an AEAD cipher.
		boolean aead = cipherMode == 6 && algorithm == 0;
		
		// The AES engine is replaced by an AEAD one before mode and padding are applied.
		if (aead)
		{
			try
			{
				cipher = AeadCipher.createDefault();
			}
			catch (NoSuchAlgoException ex)
			{
				// Keep the current cipher.
			}				
		}
			
		applyCipherMode(cipherMode);	
		applyPadding(paddingMode);

		// A stored blockSize of 0 means the engine keeps its own default.
		if (blockSize > 0)
		{
			setBlockSize(blockSize);
		}

		try 
		{
			int keyLength = getKeySize() / 8;
			int blockLength = getBlockSize() / 8;				
			// AEAD takes a 12-byte IV; other modes take one block, e.g. 16 bytes for a 128-bit
			// block.
			int ivLength = aead ? 12 : blockLength;	
			
			// NOTE: used when the caller passes in a KeyPassword instead of the
			// actual key.
			if (keyPassword.length() > 0)
			{					
				byte[] derivedKey = new byte[keyLength];
				byte[] derivedIV = new byte[ivLength];

				KeyDeriver keyDeriver;
				
				validateKeyPasswordAlgorithm();

				TextBuffer digestAlgName = new TextBuffer();

				digestAlgName.setText(keyPasswordAlgorithm.getText());
				// Normalises the digest name before use, e.g. "HMAC-SHA256" becomes "HMACSHA256"
				// and "SHA_1" becomes "SHA1".
				digestAlgName.replace("-", "");				
				digestAlgName.replace("_", "");	
				digestAlgName.trim();				

				// Default iterations: 10 for digests, 10,000 for HMAC.
				int iterations;
				
				// -1 is the reset default, meaning no iteration count was set.
				if (digestIterations == -1)
				{					
					iterations = 10;
				
					if (digestAlgName.indexOf("HMAC") >= 0)
					{
						iterations = 10000;
					}
				}
				else
				{
					iterations = digestIterations;
				}
					
				TextBuffer saltHex = new TextBuffer();
				
				// A salt is used only when its first two characters are hex digits; any other salt
				// text is ignored and the deriver gets no salt.
				if (keyPasswordSalt.length() >= 2 
					&& HexCodec.isHex(keyPasswordSalt.getElement(0)) 
					&& HexCodec.isHex(keyPasswordSalt.getElement(1)))
				{
					saltHex.setBytes(Base64Codec3.prefixed(8, keyPasswordSalt.getBytes()));
				}
					
				keyDeriver = new KeyDeriver();						

				if (saltHex.length() > 0)
					keyDeriver.setSalt(saltHex.getBytes());

				keyDeriver.setDigest(digestAlgName.getText());
				keyDeriver.setPassword(keyPassword.getText());					

				// Fills both arrays, so a password overrides any key and IV the caller set
				// directly.
				keyDeriver.derive(iterations, derivedKey, derivedIV);

				ivBuffer.setBytes(derivedIV, ivLength);
				key.setBytes(derivedKey, keyLength);						
			}

			if (key.length() <= 0)
				throw new CryptoException2(102, "No Key specified.");

			cipher.setKey(key.getBytes());			
			
			// ivFallback is the working IV, leaving the caller's ivBuffer untouched when a random
			// one is generated.
			ivFallback.setBytes(ivBuffer.getBytes());
			
			// RC4 and cipher mode 1 take no IV.
			if (algorithm != 6 && getCipherMode() != 1)			
			{
				// Decryption cannot invent an IV and fails with 103; encryption generates ivLength
				// random bytes.
				if (ivFallback.length() <= 0)
				{
					if (!encrypting)							
						throw new CryptoException2(103, "IV must be specified.");

					HexCodec.fillRandom(ivFallback, ivLength);
				}
			}

			if (ivFallback.length() > 0)
			{
				if (aead)
				{
					((AeadCipher)cipher).setIv(ivFallback.getBytes());					
				}
				else
				{
					cipher.setIv(ivFallback.getBytes());
				}				
			}

			if (aead)
			{
				TextBuffer buffer = new TextBuffer();

				// Additional authenticated data is given as hex text and must decode cleanly, else
				// code 127.
				if (additionalAuthData.length() > 0)
				{
					if (!HexCodec.isHexString(additionalAuthData.getText()))
						throw new CryptoException2(127, "AdditionalAuthData must be hex encoded.");

					HexCodec.decodeHex(additionalAuthData.getText(), buffer);

					((AeadCipher)cipher).setAad(buffer.getBytes());
				}

				// Encryption sets the tag length from authTagLength; decryption needs the expected
				// tag as hex in authTag, else code 126.
				if (encrypting)
				{
					if (authTagLength > 0)
					{
						try
						{
							((AeadCipher)cipher).setTagLength(authTagLength);
						}
						catch (NoSuchAlgoException ex)
						{
							throw new CryptoException2(125, CryptoException2.describe(ex));
						}
					}
				}
				else
				{
					if (authTag.length() > 0)
					{
						buffer.clear();
						HexCodec.decodeHex(authTag.getText(), buffer);

						try
						{
							((AeadCipher)cipher).setAuthTag(buffer.getBytes());
						}
						catch (NoSuchAlgoException ex)
						{
							throw new CryptoException2(125, CryptoException2.describe(ex));
						}
					}
					else
					{
						throw new CryptoException2(126, "AuthTag must be specified.");
					}
				}
			}						
			
			if (!aead)
			{
				if (encrypting)
					transform = cipher.createEncryptor();
				else
					transform = cipher.createDecryptor();					
			}
			else
			{
				if (encrypting)
				{
					transform = ((AeadCipher)cipher).createEncryptor();
				}
				else
				{
					transform = ((AeadCipher)cipher).createDecryptor();
				}					
			}			

			// Cipher mode 5 shares engine mode 3 with mode 2 in applyCipherMode and differs only
			// by this tag length of 8 on the transform.
			if (getCipherMode() == 5)
			{
				((BlockCipherBase)transform).setTagLength(8);									
			}
		}
		catch (NoSuchAlgoException ex)
		{
			throw new CryptoException2(ex);
		}
	}

	/**
	 * Processes one chunk and returns the output produced so far. The first call of a run (state 0
	 * or 1) sets up the cipher; later calls append to inputBuffer and transform all whole blocks
	 * but the last; a call with last set flushes the rest and clears state.
	 */
	private byte[] process(boolean encrypting, byte[] buffer, int length, boolean last)
	{
		int procRead = 0;
		int dataPos = 0;

		boolean aead = cipherMode == 6 && algorithm == 0;		

		outputBuffer.clear();

		// A change of direction restarts the cipher.
		if ((state == 2 || state == 3) 
			&& state != (encrypting ? 2 : 3))
		{
			state = 0;
		}

		// State 1 means a decrypt was part-way through reading an IV, so switching to encryption
		// starts over.
		if (encrypting && state == 1)
			state = 0;

		int blockLength = getBlockSize() / 8;
		int ivLength = aead ? 12 : blockLength;

		// Initialize transform with passed in or generated IV.
		if (state == 0 || state == 1)
		{
			// An included IV is read from the front of the input when decrypting.
			if (useIV && !encrypting)
			{
				// On the first call the old IV is dropped; state 1 lets the IV bytes gather across
				// several calls.
				if (state == 0)
				{
					ivBuffer.clear();				
					state = 1;
				}

				while (ivBuffer.length() < ivLength && dataPos < length)
				{
					ivBuffer.append(buffer[dataPos++]);
				}

				// Too few bytes for a full IV: return nothing and stay in state 1. For AES, a
				// 10-byte call returns empty, and a following 100-byte call takes 6 more IV bytes
				// and processes the other 94.
				if (ivBuffer.length() < ivLength)
				{
					return emptyBytes;								
				}

				// Only the bytes after the IV are passed on to the cipher.
				length -= dataPos;
				byte[] temp = new byte[length];
					
				DnNameRegistry.copyBytes(buffer, dataPos, temp, 0, length);										
				buffer = temp;
			}

			// initCipher copies the IV just read from ivBuffer into ivFallback and gives it to the
			// engine.
			initCipher(encrypting);

			inputBuffer.clear();

			// With useIV, the IV is written at the front of the ciphertext, where decryption reads
			// it back.
			if (useIV && encrypting)
			{
				outputBuffer.setBytes(ivFallback.getBytes(), ivFallback.length());
			}	

			state = encrypting ? 2 : 3;					
		}

		inputBuffer.append(buffer, length);

		// The last block is held back until the final call.
		int totalRead = ((inputBuffer.length() / blockLength) - 1) * blockLength;
			
		// With 16-byte blocks, 40 buffered bytes give (2 - 1) * 16 = 16 processed and 24 kept;
		// exactly 16 bytes give 0, so at least one full block always remains for
		// transformFinalBlock.
		if (totalRead > 0)						
		{
			try
			{
				byte[] output = new byte[totalRead];
				
				procRead = transform.transformBlock(inputBuffer.getBytes(), 0, totalRead, output, 0);
				
				outputBuffer.append(output, procRead);
			}
			catch (Exception ex)
			{
				// Any failure in a middle block is reported with code 0.
				throw new CryptoException2(0, CryptoException2.describe(ex));
			}

			// Drop the processed data from the front of the buffer.
			inputBuffer.consume(totalRead);
		}

		// Now we finish it.
		if (last)
		{
			byte[] output = null;
			
			try
			{
				// The final call handles whatever is still buffered, from zero bytes up to a block
				// and a remainder.
				output = transform.transformFinalBlock(inputBuffer.getBytes(), 0, inputBuffer.length());	
				outputBuffer.append(output, output.length);
			}
			catch (Exception ex)
			{
				int code = CryptoException2.errorCode(ex);

				// Engine code 2001 is reported as invalid ciphertext, code 128.
				if (code == 2001)
					throw new CryptoException2(128, "Invalid cipher text.");

				throw new CryptoException2(code, CryptoException2.describe(ex));
			}

			// The run is complete, so the next call starts a new one with a fresh setup.
			clearState();

			// After AEAD encryption the tag is read from the transform and stored as hex in
			// authTag, readable through the AuthTag property.
			if (aead && encrypting)
			{						
				authTag.clear();
					
				output = ((CipherOutput)transform).getOutput();
				HexCodec.encodeHex(output, output.length, authTag);
			}
		}
		
		return outputBuffer.getBytes();
	}

	/**
	 * Streams the whole input through process in 256 KB (0x40000-byte) reads, then makes one final
	 * call with no data; streams are closed in finally even on failure. With hexEncoding,
	 * encryption writes hex text and decryption decodes hex input before processing.
	 */
	private void processStream(boolean encrypting) throws CryptoException2
	{
		byte[] readBuffer = new byte[0x40000];
		byte[] output;
		int totalRead = 0;
		TextBuffer hexBuffer = new TextBuffer();

		openStreams();

		try
		{
			do 
			{
				totalRead = inputStream.read(readBuffer);

				if (totalRead > 0)
				{
					if (hexEncoding)
					{
						hexBuffer.clear();

						if (encrypting)
						{
							output = process(encrypting, readBuffer, totalRead, false);
							HexCodec.encodeHex(output, output.length, hexBuffer);
							outputStream.write(hexBuffer.getBytes(), 0, hexBuffer.length());
						}
						else
						{
							// Each read is hex-decoded on its own before being passed to process.
							HexCodec.decodeHex(readBuffer, 0, totalRead, hexBuffer);
							output = process(encrypting, hexBuffer.getBytes(), hexBuffer.length(), false);
							outputStream.write(output);
						}
					}
					else
					{
						output = process(encrypting, readBuffer, totalRead, false);
						outputStream.write(output);
					}								
				}

				// Progress counts bytes as read from the input, so hex input counts characters,
				// not decoded bytes.
				updateProgress(totalRead);
			}
			while (totalRead > 0);

			// Decrypting needs some input.
			if (totalRead <= 0 && !encrypting && state != 3 && algorithm != 6)
				throw new CryptoException2(112, "Input cannot be empty.");

			output = process(encrypting, CipherProcessor.emptyBytes, 0, true);

			// Only encryption hex-encodes the last piece; decryption writes the plain bytes.
			if (hexEncoding && encrypting)
			{
				hexBuffer.clear();
				HexCodec.encodeHex(output, output.length, hexBuffer);
			}	
			else
			{
				 hexBuffer.setBytes(output);
			}
				
			outputStream.write(hexBuffer.getBytes(), 0, hexBuffer.length());
		}
		catch (IOException ioex)
		{
			throw new CryptoException2(104, "An I/O exception has occurred: " + CryptoException2.describe(ioex));
		}
		finally
		{
			closeStreams();
		}
	}

	private void clearState()
	{
		state = 0;
	}

	/**
	 * Maps public padding modes to engine codes: 0 to 2, 1 to 3, 2 to 1, 3 to 4, 4 to 5; any other
	 * value passes -1 to the engine.
	 */
	private void applyPadding(int value)
	{
		clearState();

		int padding = -1;

		if (value == 0)
		{
			padding = 2;
		}
		else if (value == 1)
		{
			padding = 3;
		}
		else if (value == 2)
		{
			padding = 1;
		}
		else if (value == 3)
		{
			padding = 4;
		}
		else if (value == 4)
		{
			padding = 5;
		}
		
		CipherUtil.setPadding(cipher, padding);
	}

	/**
	 * Maps public cipher modes to engine modes; 2 and 5 both map to 3, and the difference is set
	 * on the transform in initCipher.
	 */
	private void applyCipherMode(int value)
	{
		clearState();

		int transValue = -1;
		
		switch (value)
		{
			case 0:
				transValue = 1;
				break;

			case 1:
				transValue = 2;
				break;

			case 2:
			case 5:
				transValue = 3;
				break;

			case 3:
				transValue = 4;
				break;

			case 4:
				transValue = 5;
				break;
	
			// The AEAD mode is set up in initCipher.
			case 6:				
				return;
			default:
				throw new CryptoException2(101, "Invalid CipherMode.");
		}
		
		CipherUtil.setMode(cipher, transValue);
	}

	/**
	 * Checks the raw name, lowercased but still with hyphens and underscores. "HMAC-SHA256" is
	 * accepted because it starts with hmac and contains sha256; "SHA-256" is rejected because it
	 * contains none of the accepted names.
	 */
	private void validateKeyPasswordAlgorithm()
	{		
		TextBuffer buffer = new TextBuffer();		

		buffer.setText(keyPasswordAlgorithm.getText());
		buffer.toLowerCase();

		// HMAC names with a known digest are accepted.
		if (buffer.indexOf("hmac") == 0
			&& (buffer.indexOf("ripemd160") >= 0
			|| buffer.indexOf("sha1") >= 0
			|| buffer.indexOf("md5") >= 0
			|| buffer.indexOf("sha224") >= 0
			|| buffer.indexOf("sha256") >= 0
			|| buffer.indexOf("sha384") >= 0
			|| buffer.indexOf("sha512") >= 0))
		{

		}
		else if (buffer.contains("sha1")
			|| buffer.contains("md5"))
		{

		}
		else if (buffer.contains("md2"))
		{

		}
		else
		{
			throw new CryptoException2(101, "Invalid KeyPasswordAlgorithm.");
		}
	}

	/**
	 * Zero and negative amounts, such as the final end-of-stream read, are ignored. The percentage
	 * is capped at 100, e.g. 300000 processed of 262144 gives 114, reported as 100; it is -1 when
	 * the total is unknown.
	 */
	public void updateProgress(long amount)
	{
		if (amount <= 0)
			return;

		processedLength += amount;
		
		int percent = -1;
		
		if (totalInputLength > 0)
		{
			percent = (int)((processedLength * 100) / totalInputLength);

			if (percent > 100)
				percent = 100;
		}		
		
		reportProgress(processedLength, percent);
	}

	@Override
	public void onError(int code, String message)
	{
		// Errors are only forwarded when a listener was given to the constructor.
		if (listener != null)
			listener.onError(code, message);			
	}

	public void reportProgress(long bytesTransmitted, int percentComplete)
	{
		if (listener != null)
			listener.onProgress(bytesTransmitted, percentComplete);
	}	

	private int variant		= 0;	
	private int teaRounds;
			
	private int xteaAlgorithm;
			
	/**
	 * Hex text, decoded at AEAD setup.
	 */
	private TextBuffer additionalAuthData = new TextBuffer();								
	private TextBuffer authTag = new TextBuffer();									
	private int authTagLength;						

	private ProgressListener listener	= null;								
	/**
	 * Per-run flags set by openStreams; the two fields below are the caller's settings they are
	 * copied from for caller streams.
	 */
	private boolean closeInputAfter			= false;											
	private boolean closeOutputAfter			= false;

	private boolean closeInputAfterProcessing	= true; 								
	private boolean closeOutputAfterProcessing = true;	
	/**
	 * 0 means no size was requested, so the engine default stands.
	 */
	private int blockSize;
	private TextBuffer keyPasswordAlgorithm = new TextBuffer();			
	private TextBuffer keyPasswordSalt = new TextBuffer();		
	private boolean useIV;
	/**
	 * -1 picks 10 iterations, or 10000 for HMAC digests.
	 */
	private int digestIterations;

	/**
	 * ivBuffer holds the IV set by the caller, read from the input or derived from a password;
	 * ivFallback is the IV actually given to the engine.
	 */
	protected TextBuffer ivBuffer = new TextBuffer();
	protected TextBuffer ivFallback = new TextBuffer();	

	protected SymmetricAlgorithm cipher;

	private int algorithm;
	
	private TextBuffer key = new TextBuffer();
	private TextBuffer inputData = new TextBuffer();
	private TextBuffer outputData = new TextBuffer();
	private TextBuffer inputFile = new TextBuffer();
	private TextBuffer outputFile = new TextBuffer();

	private int paddingMode;
	private int cipherMode;

	private TextBuffer keyPassword = new TextBuffer();

	private InputStream inputStream	= null;										
	private OutputStream outputStream	= null;
	
	/**
	 * Built by initCipher and used by process until the final block.
	 */
	private CipherParameters transform;

	/**
	 * outputBuffer collects one call's output; inputBuffer carries unprocessed bytes between
	 * calls.
	 */
	private ToggleFlag outputBuffer = new ToggleFlag();
	private ToggleFlag inputBuffer = new ToggleFlag();

	// 0 idle, 1 reading IV, 2 encrypting, 3 decrypting.
	private int state;											

	/**
	 * -1 when the input length could not be read.
	 */
	private long totalInputLength;											
	private long processedLength;	

	private boolean overwrite;	
	private boolean hexEncoding;

	/**
	 * The listener is kept only if it is a ProgressListener. The engine is created before reset so
	 * it exists once defaults are applied; reset does not change the algorithm.
	 */
	public CipherProcessor(Object listener, Object parent, int algorithm)
	{
		super(parent);
		
		if (listener instanceof ProgressListener)
			this.listener = (ProgressListener)listener;

		this.algorithm = algorithm;

		useIV = false;

		blockSize = 0;

		setKeyPasswordAlgorithm("MD5");
		
		initAlgorithm();

		reset();
		
		setPaddingMode(0);
	}
}
