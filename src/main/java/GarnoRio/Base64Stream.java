package GarnoRio;

import java.util.Base64;

/** An incremental base64 decoder: each call decodes the whole quanta it has, and keeps the rest for the next. */
class Base64Stream {

	private final BoundedBuffer carry = new BoundedBuffer();

	public byte[] decode(byte[] data, int offset, int length) {
		for (int i = offset; i < offset + length; i++) {
			byte c = data[i];
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/' || c == '=') {
				this.carry.append(c);
			}
		}
		byte[] text = this.carry.toByteArray();
		int whole = text.length - text.length % 4;
		this.carry.reset();
		this.carry.append(ByteMemory.copyRange(text, whole, text.length - whole));
		return Base64.getDecoder().decode(ByteMemory.copyRange(text, 0, whole));
	}
}
