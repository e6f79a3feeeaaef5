/*
 * Holds a public-key algorithm number, a hash algorithm number and a hash value as a DER structure
 * tagged 31. Each getter calls ensureDecoded first, so values are read from the encoded form only
 * on first access. Encoding writes each algorithm as one byte followed by the raw hash bytes, and
 * decoding reads them back in that same order. toString appends readable names and the hash in hex
 * to the inherited out text.
 */
package GarnoRio;

class HashSignatureInfo extends DerStructure
{
//#region Members/Constants
	private int publicKeyAlgorithm;
	private int hashAlgorithm;
	private ByteArrayBuffer hashValue = new ByteArrayBuffer();
//#endregion

//#region Constructors
	/**
	 * Creates an empty instance.
	 */
	public HashSignatureInfo() 
	{
		// 32 - 1 gives tag number 31.
		setTag(32 - 1, false);
		this.publicKeyAlgorithm = 0;
		this.hashAlgorithm = 0;
	}
//#endregion

//#region Properties
	/**
	 * Gets the public-key algorithm.
	 */
	public int getPublicKeyAlgorithm() {
		ensureDecoded();
		return this.publicKeyAlgorithm;
	}

	/**
	 * Gets the hash algorithm.
	 */
	public int getHashAlgorithm() {
		ensureDecoded();
		return this.hashAlgorithm;
	}

	/**
	 * Gets the hash.
	 */
	public byte[] getHash() {
		ensureDecoded();
		return this.hashValue.toArray();
	}

	public int getHashLength() 
	{
		ensureDecoded();
		return this.hashValue.getLength();
	}
//#endregion

//#region Inherited Methods
	@Override
	protected void encodeContents(ByteArrayBuffer ds) throws CipherException 
	{
		writeInteger(ds, this.publicKeyAlgorithm, 1);
		writeInteger(ds, this.hashAlgorithm, 1);
		// Field order here must match decodeContents: two one-byte integers, then the hash.
		ds.write(this.hashValue.toArray(), this.hashValue.getLength());
	}

	@Override
	protected void decodeContents() throws CipherException 
	{
		this.publicKeyAlgorithm = readInteger(1);
		this.hashAlgorithm = readInteger(1);
		// Resets the hash buffer before reading so that decoded bytes go into an empty buffer.
		this.hashValue.reset();
        readInto(this.hashValue, -1);
	}

	@Override
	public String toString() 
	{
        // Called only for the text it leaves in out; its return value is discarded.
        super.toString();

		out.append("\r\n\t\t\tPublic-key Algorithm: ");
		out.append(Asn1Names.publicKeyAlgorithmName(getPublicKeyAlgorithm()));
		out.append("\r\n\t\t\tHash Algorithm: ");
		out.append(Asn1Names.hashAlgorithmName(getHashAlgorithm()));
		out.append("\r\n\t\t\tHash: ");
        Asn1Names.appendHex(getHash(), getHashLength(), this.out);

        return this.out.getText();
	}
//#endregion
}
