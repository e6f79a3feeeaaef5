/*
 * Encodes and decodes a two-element ASN.1 SEQUENCE (tag 48) whose second element may be absent.
 * Decoding can run over several calls, and started makes sure the presence of the second element
 * is decided only once.
 */
package GarnoRio;

class DeflateBlockEncoder extends AttributeFactoryBase {
	PrimaryElement matcher = new PrimaryElement();
	public AttributeFactoryBase secondary = new AttributeFactoryBase();
	private boolean started = false;
	public DeflateBlockEncoder() {
		tag = 48;
		// By default the second element is treated as present until onBlockEnd shows there is
		// nothing left after the first.
		secondary.setOptional(false);
		secondary.setPresent(true);
	}
	@Override
	public void encode(AttributeWriter out) throws CodedException {
		AttributeWriter temp = new AttributeWriter();
		matcher.encode(temp);
		if (secondary.isPresent()) {
			secondary.encode(temp);
		}
		temp.wrap(tag);
		out.write(temp.toByteArray());
	}
	@Override
	protected int decodeContent(byte[] _data, int pos) {
		pos = matcher.decode(_data, pos);
		// An indefinite-length encoding needs at least two more bytes, the room an end-of-contents
		// marker takes, before the second element is considered.
		if (matcher.decoded && (!indefiniteLength || pos + 1 < _data.length)) {
			if (!started) {
				onBlockEnd(matcher.headerLength + matcher.length, _data, pos);
			}
			if (secondary.isPresent()) {
				pos = secondary.decode(_data, pos);
				if (secondary.decoded) {
					secondary.complete();
				} else {
					// The second element is still incomplete, so the position is returned and
					// decoding resumes on a later call.
					return pos;
				}
			}
			return finishDecode(_data, pos);
		}
		return pos;
	}
	// decides whether the optional second element is present
	protected void onBlockEnd(int blockSize, byte[] _data, int pos) {
		if (indefiniteLength) {
			// Two zero bytes are the end-of-contents marker, which means the sequence stops after
			// the first element.
			if (byteAt(_data, pos) == 0 && byteAt(_data, pos + 1) == 0) {
				secondary.setPresent(false);
			}
		} else if (blockSize >= length) {
			secondary.setPresent(false);
		}
		started = true;
	}
}
