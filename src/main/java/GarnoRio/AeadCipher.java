package GarnoRio;

public abstract class AeadCipher extends SymmetricAlgorithm {
	
	/** The nonce to use in the cipher. */
	protected byte[] nonce = new byte[0];
	/** The initialization vector to use in the cipher. */
	private byte[] iv = new byte[0];
	/** Tag length to use in the cipher. */
	private int tagLength;
	/** The valid tag length ranges. */
	protected BlockParams[] tagLengthRanges = null;
	/** The tag a decryption checks. */
	protected byte[] authTag = new byte[0];

	
	
	///////////////////////////////////////////////////////////////////////////
	// Public non-abstract methods
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Sets the iv.
	 * @param iv The non-null IV; a copy is stored internally.
	 */
	public void setIv(byte[] iv) {
		this.iv = iv.clone();
	}
	
	/**
	 * Sets the nonce to be used and sets the tag length to the length of
	 * the nonce in bits.
	 */
	public void setNonce(byte [] nonce) throws NoSuchAlgoException {		
		this.nonce = nonce;

		// Set the taglength as the length of the nonce (in bits, thus the multiplication by 8)
		setTagLength(nonce.length *8);
	}

	/**
	 * Gets the tag length that is in use.
	 * @return The tag length that is in use.
	 */
	public int getTagLength() {
		return tagLength;
	}

	/**
	 * Set the tag length to use in the cipher. If the tag length is
	 * invalid, a NoSuchAlgoException is thrown.
	 * @param tagLength tagLength in bits.
	 * @throws NoSuchAlgoException if the tag length is invalid.
	 */
	public void setTagLength(int tagLength) throws NoSuchAlgoException {
		if(!isValidTagLength(tagLength)) {
			throw new NoSuchAlgoException("Tag length is not valid.");
		}
		this.tagLength = tagLength;
	}
	
	@Override
	public void setAad(byte[] aad) {
		this.aad  = aad.clone();		
	}

	/** Sets the tag the decryption checks; its length is the tag length. */
	public void setAuthTag(byte[] tag) throws NoSuchAlgoException {
		setTagLength(tag.length * 8);
		this.authTag = tag.clone();
	}


	///////////////////////////////////////////////////////////////////////////
	// Protected methods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Seals the data using the key, the additional authenticated data and the iv.
	 */
	public abstract CipherOutput sealData(byte[] key, byte[] aad, byte[] data)
			throws NoSuchAlgoException;

	/**
	 * Seals the data using the key, the additional authenticated data, the iv
	 * and the nonce.
	 */
	public abstract CipherOutput sealDataWithNonce(byte[] key, byte[] aad, byte[] data, byte[] nonce)
			throws NoSuchAlgoException;
	
	///////////////////////////////////////////////////////////////////////////
	// CipherBase method implementations
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public CipherParameters createEncryptor() throws NoSuchAlgoException {
		if(null == key)
			generateKey();
		return encryptBlock(key, aad, iv);
	}
	
	@Override
	public CipherParameters createDecryptor() throws NoSuchAlgoException {
		return encryptBlockWithNonce(key, aad, iv);
	}

	
	@Override
	public CipherParameters createDecryptor(byte[] key, byte[] iv) throws NoSuchAlgoException {
		return sealDataWithNonce(key, aad, iv, nonce);
	}
	
	@Override
	public CipherParameters createEncryptor(byte[] key, byte[] iv) throws NoSuchAlgoException {
        return sealData(key, aad, iv);	
   }

	public  CipherOutput encryptBlock(byte[] key, byte[] aad,
			byte[] iv) throws NoSuchAlgoException {
		return sealData(key, aad, iv);
	}
	
	public CipherOutput encryptBlockWithNonce(byte[] key, byte[] aad,
			byte[] data) throws NoSuchAlgoException {
		return sealDataWithNonce(key, aad, data, nonce);
	}

	
	///////////////////////////////////////////////////////////////////////////
	// Other Public methods
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * Creates an AES-GCM cipher.
	 * @return a non-abstract implementation of this class.
	 * @throws NoSuchAlgoException if the cipher cannot be created.
	 */
	public static AeadCipher createDefault()
			throws NoSuchAlgoException {
		return forAlgorithm("AES-GCM"); //$NON-NLS-1$
	}

	/**
	 * Creates the cipher for the specified algorithm.
	 * @param algorithmId The algorithm id.
	 * @return The cipher for the algorithm.
	 * @throws NoSuchAlgoException if the algorithm is not supported.
	 */
	public static AeadCipher forAlgorithm(String algorithmId)
			throws NoSuchAlgoException {
		// Currently, only AES_GCM is supported.
		if (algorithmId.equals("AES-GCM")) { //$NON-NLS-1$
			return new GcmCipher();
		}
		throw new NoSuchAlgoException("Cryptographic algorithm " //$NON-NLS-1$
				+ algorithmId + " is not supported."); //$NON-NLS-1$
	}
	
	///////////////////////////////////////////////////////////////////////////
	// Private methods & helpers
	///////////////////////////////////////////////////////////////////////////

	/** Return true if tagLength is within a valid tagLength range, false otherwise. */
	private boolean isValidTagLength(int tagLength) {
		for(int i = 0; i < tagLengthRanges.length; i++) {
			BlockParams r = tagLengthRanges[i];
			for(int valid = r.getMin(); valid <= r.getMax(); valid +=r.getStep()) {
				if(valid == tagLength)
					return true;
			}
		}
		return false;
	}

}
