/*
 * Encodes and decodes a DER SEQUENCE of an algorithm identifier and a bit string holding the
 * public key. Decoding checks the bit string's leading byte, strips it, and parses the remaining
 * bytes as an RSA or DSA public key chosen by the algorithm OID. algorithmId refers to the same
 * object as algorithmIdentifier, and publicKey is set to the decoded key object once decoding
 * succeeds.
 */
package GarnoRio;

class PublicKeyDecoder extends AbstractEncoder
{
//#region Members/Constants
    public static final int ERR_KEY_FORMAT = 225;

    AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier();
    BinaryValue publicKeyBits = new BinaryValue();
    AbstractEncoder keyImpl = null;
    /**
     * Refers to the same object as algorithmIdentifier, so decoding one updates both.
     */
    AlgorithmIdentifier algorithmId = algorithmIdentifier;
    AbstractEncoder publicKey = null;
//#endregion

//#region Constructors
    public PublicKeyDecoder()
    {
        // 48 is the DER SEQUENCE tag.
        this.tag = 48;
    }
//#endregion

//#region JavaImpl

    @Override
    public void encode(DerBuffer be) throws CompressionException
    {
        // Contents are built in a separate buffer so that they can be wrapped with the tag before
        // being appended to be.
        DerBuffer beCont = new DerBuffer();

        this.algorithmIdentifier.encode(beCont);

        this.publicKeyBits.encode(beCont);

        beCont.wrap(this.tag);

        be.append(beCont.getData(), beCont.getOffset(), beCont.getLength(),
                beCont.getFlags());
    }
    
    @Override
    public void decode(DerBuffer be) throws CompressionException
    {
        DerBuffer beCont = be.readSequence();
        
        this.readTag(beCont);

        this.algorithmIdentifier.decode(beCont);

        this.publicKeyBits.decode(beCont);
        
        // The first byte of a DER bit string counts unused bits; only 0, a whole-byte key, is
        // accepted.
        if(this.publicKeyBits.data[0] != 0)
        {
            throw new CompressionException(ERR_KEY_FORMAT, "Unrecognized public key format.");
        }

        byte[] skip = new byte[this.publicKeyBits.data.length - 1];
        System.arraycopy(this.publicKeyBits.data, 1, skip, 0, skip.length);

        DerBuffer keyReader = new DerBuffer(skip);

        // Matches the rsaEncryption OID; the next branch matches the DSA OID.
        if(this.algorithmIdentifier.algorithm.oid.equals("1.2.840.113549.1.1.1"))
        {
            this.keyImpl = new RsaPublicKey();
            this.keyImpl.decode(keyReader);
        }
        else if(this.algorithmIdentifier.algorithm.oid.equals("1.2.840.10040.4.1"))
        {
            this.keyImpl = new DsaPublicKey();
            this.keyImpl.decode(keyReader);
        }
        else
        {
            // Any other algorithm is rejected with the same key-format error code.
            throw new CompressionException(ERR_KEY_FORMAT, "Unrecognized public key format." );
        }
        
        this.publicKey = this.keyImpl;
        beCont.endSequence();
    }
//#endregion
}
