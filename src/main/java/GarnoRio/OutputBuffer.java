package GarnoRio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/** A growing byte buffer of TDS data: integers little-endian, strings in UTF-16LE. */
class OutputBuffer extends ByteArrayOutputStream {
	public void writeShort(int v) {
		write(v);
		write(v >> 8);
	}

	public void writeInt(int v) {
		writeShort(v);
		writeShort(v >> 16);
	}

	/** A DWORD: four bytes, as writeInt. */
	public void writeDword(int v) {
		writeInt(v);
	}

	public void writeLong(long v) {
		writeInt((int)v);
		writeInt((int)(v >> 32));
	}

	public void writeFloat(float v) {
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) {
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeString(String s) {
		byte[] b = encode(s, CodePageCharsets.UTF16LE);
		write(b, 0, b.length);
	}

	public static byte[] encode(String s, Charset charset) {
		return s.getBytes(charset);
	}
}
