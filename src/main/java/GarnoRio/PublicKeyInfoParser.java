/*
 * Encodes and decodes a DER SEQUENCE (tag 48) made of an algorithm identifier followed by a BIT
 * STRING that holds the key. Decoding picks the key parser from the algorithm OID.
 */
package GarnoRio;

class PublicKeyInfoParser extends Codec {
	AlgorithmIdentifier algorithmId = new AlgorithmIdentifier();
	BitStringValue keyBits = new BitStringValue();
	Codec publicKey = null;
	public PublicKeyInfoParser() {
        tag = 48;
	}
	
	@Override
	public void encode(BerStream stream) throws CryptoException2 {
		BerStream tmp = new BerStream();
		algorithmId.encode(tmp);
		keyBits.encode(tmp);
        tmp.setTagNumber(tag);
        stream.writeRaw(tmp.buildEncoding());
	}

	@Override
	protected int decode(byte[] data, int pos) {
		pos = algorithmId.parse(data, pos);
		// Returns the current position early when the identifier did not parse completely, leaving
		// this object incomplete.
		if(!algorithmId.complete) return pos;

		pos = keyBits.parse(data, pos);
		if(!keyBits.complete) return pos;
		byte[] bytes = (byte[])keyBits.data;
		if(bytes[0]!=0) throw new CryptoException2(225, "Unrecognized public key format.");
		// Skip the unused-bits byte of the BIT STRING.
		byte[] bytes2 = new byte[bytes.length-1];
		System.arraycopy(bytes, 1, bytes2, 0, bytes2.length);
		// RSA and DSA OIDs get dedicated key parsers over the bytes after the unused-bits byte.
		// For an EC public key, the BIT STRING itself is kept as the key, and any other OID is
		// rejected with code 225.
		if (algorithmId.oid.value.equals("1.2.840.113549.1.1.1")) {
		  publicKey = new RsaPublicKey();
		  publicKey.parse(bytes2, 0);
		} else if (algorithmId.oid.value.equals("1.2.840.10040.4.1")) {
		  publicKey = new DsaPublicKey();
		  publicKey.parse(bytes2, 0);
		} else if (algorithmId.oid.value.equals("1.2.840.10045.2.1")) {
		  publicKey = keyBits;
		} else
		  throw new CryptoException2(225, "Unrecognized public key format.");
		return this.endDecode(data, pos);
	}
}
