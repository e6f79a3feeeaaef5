/*
 * Encodes and decodes a name as a DER element, tagged 0xa0 by the constructor. encode writes that
 * tag followed by the UTF-8 bytes of commonName. decode picks how to read the value from the low
 * four bits of the incoming tag.
 */
package GarnoRio;

class SubjectName extends AbstractEncoder {

	String commonName = "";

	public SubjectName() {
		tag = 0xa0;
	}

	@Override
	public void encode(DerBuffer target) throws CompressionException {
		DerBuffer outer = new DerBuffer();

		outer.writeTag(tag);
		outer.writeValue(Base64Codec.encodeUtf8(commonName));

		target.append(outer.getBuffer(), outer.getOffset(), outer.getLength(), outer.getFlags());
	}

	@Override
	public void decode(DerBuffer octets) throws CompressionException {
		// With choice 0, the name is read only when the inner OID matches, and tag values not
		// listed leave commonName unchanged.
		switch ((octets.getTag()) & 0xF) {
			case 0:
				DerBuffer inner = octets.readChild();

				readHeader(inner);
				if (inner.readOid().equals("1.3.6.1.4.1.311.20.2.3")) {
					inner.readChild();

					byte[] bb = inner.readBytes();

					int i = 0;
					// Reading stops at the first zero byte, so the bytes a, b, 0, c decode to
					// "ab".
					while (i < bb.length && bb[i] != 0)
						i++;

					commonName = Base64Codec.decodeUtf8(bb, 0, i);
				}

				inner.endChild();
				break;

			case 1:
				commonName = Base64Codec.decodeString(octets.readBytes());
				break;

			case 2:
				commonName = Base64Codec.decodeString(octets.readBytes());
				break;

			case 6:
				commonName = Base64Codec.decodeString(octets.readBytes());
				break;

			case 7:
				commonName = octets.readString();
				break;
		}
	}

}
