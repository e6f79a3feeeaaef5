/*
 * DER encoder for an RDNSequence: each element is encoded in order and the result is wrapped in a
 * SEQUENCE tag (48).
 */
package GarnoRio;

class RdnSequenceEncoder extends Asn1SequenceOf {
	public RdnSequenceEncoder() {
		sequenceTag = 48;
	}
	@Override
	public void encode(BerStream out) throws CryptoException2 {
		BerStream subStream = new BerStream();
		for (int i = 0; i < elements.size(); ++i) {
			// Any element that is not a RelativeDistinguishedName stops encoding with error 222,
			// and nothing is written to out.
			if (!(elements.get(i) instanceof RelativeDistinguishedName)) {
				throw new CryptoException2(222, "Type validation error in RDNSequence.");
			}
			((RelativeDistinguishedName)elements.get(i)).encode(subStream);
		}
		subStream.wrap(sequenceTag);
		out.write(subStream.toByteArray());
	}
	@Override
	protected Codec newElement() {
		return new RelativeDistinguishedName();
	}
}
