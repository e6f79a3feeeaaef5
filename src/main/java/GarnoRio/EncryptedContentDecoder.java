/*
 * Decodes and re-encodes a SEQUENCE made of a content-type identifier, a [0]-tagged body and an
 * optional trailing SET. decodeContent reads the identifier, picks the body type from it and
 * checks once whether a SET tag follows. encodeTo writes the identifier and body, and adds the SET
 * only when that check set lengthCodec's indefinite flag.
 */
package GarnoRio;

/**
SEQUENCE {
	OBJECT IDENTIFIER,
	[0] EXPLICIT content,
	optional SET }
*/
class EncryptedContentDecoder extends Codec
{
	ObjectIdentifier headerCodec = new ObjectIdentifier();
	BodyCodec bodyCodec = new BodyCodec(0xA0); // tag = [0]
	LengthCodec lengthCodec = new LengthCodec();
	/**
	 * Set after the first look at the trailing tag and never cleared, so later decodes on the same
	 * instance keep the first answer.
	 */
	private boolean flagRead = false;
	
	public EncryptedContentDecoder() {
		st = 48; // SEQUENCE {
	}

	@Override
	public void encodeTo(BerStream bs) throws CryptoException2 {
		BerStream hbs = new BerStream();
		headerCodec.encodeTo(hbs);
		bodyCodec.encodeTo(hbs);
		
		if (lengthCodec.isIndefinite())
		{
			lengthCodec.setTag(0x31);
			lengthCodec.encodeTo(hbs);
		}
		
		hbs.setTagNumber(st);		
		bs.writeRaw(hbs.buildEncoding());
	}
	
	@Override
	protected int decodeContent(byte[] buf, int pos) {
		int npos = headerCodec.decode(buf, pos);
		if (!headerCodec.present)
			return npos;
		
	    Codec c = null;
	    
		if (headerCodec.oid.equals("1.2.840.113549.1.12.10.1.2")) {
			npos = bodyCodec.decodeInto(buf, npos, new XmlValue());
			if (!headerCodec.present)
				return npos;
		} else if (headerCodec.oid.equals("1.2.840.113549.1.12.10.1.3")) {
			npos = bodyCodec.decodeInto(buf, npos, new AlgorithmParams());
			if (!headerCodec.present)
				return npos;
		} else {
			// Any other identifier stops decoding with error code 224.
			CryptoException2 ex = new CryptoException2(224,
		      "Unrecognized Content-Type object identifier "+headerCodec.oid);
			throw ex;
		}
		
		// an optional SET may follow the [0] content
		if (npos < buf.length) {
			if (!flagRead) {
				readDefiniteFlag(buf, npos);
			}
			
			if (lengthCodec.isIndefinite()) {
				npos = lengthCodec.decode(buf, npos);
			}
		}
		
		return finishDecode(buf, npos);
	}
	
	private void readDefiniteFlag(byte[] buf, int pos) {
		int tag = peekTag(buf, pos);
		if (tag == 0x31)
		{
			lengthCodec.setIndefinite(true);
		} else {
			lengthCodec.setIndefinite(false);
		}
		flagRead = true; // just read the flag.
	}
}
