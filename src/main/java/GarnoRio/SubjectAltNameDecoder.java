/*
 * Encodes and decodes one alternative-name entry whose kind is chosen by the low four bits of its
 * context tag, keeping the entry's text form in oid. Encoding writes the tag, then either the text
 * bytes or four address octets. Decoding picks a value codec from the tag, lets it parse the
 * input, then turns its content back into oid text; if that codec fails, decode returns the
 * starting offset.
 */
package GarnoRio;

class SubjectAltNameDecoder extends AttributeFactoryBase {
	String oid = "";
	int tagType = 0;

	public SubjectAltNameDecoder() {
		tag = 160; // context-tag 0
	}

	@Override
	public void encode(AttributeWriter dout) throws CodedException {
		AttributeWriter out = new AttributeWriter();

		out.writeTag(tag); // put in the context tag.
		// Keeps only the low nibble, so a tag of 0x87 records 7.
		tagType = tag & 0xf;

		switch (tag & 0xf) {
		case 1: // rfc822 name
		case 2: // dns name
		case 6: // uri
			out.writeValue(StringEncoder.toBytes(oid));
			break;
		case 7: // ip address
			String[] ipaa = StringEncoder.split(oid, ".");
			if (ipaa.length != 4)
				throw new CodedException(oid + " not supported");
			byte[] ipab = new byte[4];
			ipab[0] = (byte) (Integer.parseInt(ipaa[0]) & 0xff);
			ipab[1] = (byte) (Integer.parseInt(ipaa[1]) & 0xff);
			ipab[2] = (byte) (Integer.parseInt(ipaa[2]) & 0xff);
			ipab[3] = (byte) (Integer.parseInt(ipaa[3]) & 0xff);
			out.writeValue(ipab);
			break;

		default:
			throw new CodedException("SubjectAltName:" + tag
					+ " not supported.");
		}
		// now add the context-tag object to the return.
		dout.writeRaw(out.toByteArray());
	}

	@Override
	public int decode(byte[] in, int off) {
		if (off >= in.length)
			return off;
		int off0 = off;

		AttributeFactoryBase obb = null;

		int id = readTag(in, off) & 0xf;
		tagType = id;
		switch (id) {
		case 0: // other name
			obb = new OtherName();
			break;
		case 1: // rfc822 name
			obb = new TextValue();
			break;
		case 2: // dns name
			obb = new TextValue();
			break;
		case 6: // uri
			obb = new TextValue();
			break;
		case 7: // ip address
			obb = new OctetValue();
			break;
		default:
			obb = new Codec();
			// A null oid marks an unknown kind, so the final text conversion below is skipped.
			oid = null;
			break;
		}
		// Rebuilt from the low nibble with the context-class bit, so a read tag of 0xA0 becomes
		// 0x80.
		tag = id | 0x80;
		obb.setTag(readTag(in, off));

		off = obb.decode(in, off);

		if (!obb.decoded)
			return off0;
		if (id == 0
				&& ((OtherName) obb).typeId
						.text.equals("1.3.6.1.4.1.311.20.2.3")) {
			// user principal name: the text ends at the first zero byte
			byte[] oid_ = ((OtherName) obb).value.element.content;
			// j stops at the first zero byte or the array length, so content 'a','b',0 gives "ab".
			int j = 0;
			for (j = 0; j < oid_.length; j++) {
				if (oid_[j] == 0)
					break;
			}

			oid = StringEncoder.fromBytes(oid_, 0, j);
		} else if (id == 7) {
			if (obb.content.length != 4)
				throw new CodedException(446, "Error decoding.");
			// Masking prints a byte 0xC0 as 192 rather than -64.
			oid = (((int) obb.content[0]) & 0xff) + "."
					+ (((int) obb.content[1]) & 0xff) + "."
					+ (((int) obb.content[2]) & 0xff) + "."
					+ (((int) obb.content[3]) & 0xff);
		} else if (oid != null) {
			oid = StringEncoder.bytesToString(obb.content);
		}
		headerLength = obb.headerLength;
		contentLength = obb.contentLength;

		return endOffset(in, off);
	}
}
