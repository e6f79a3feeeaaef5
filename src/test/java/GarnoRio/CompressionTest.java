package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

/** The project's deflate, zlib and gzip code against java.util.zip as the oracle. */
class CompressionTest {

	static byte[] invoices(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++)
			sb.append("<invoice id=\"").append(i).append("\" amount=\"").append(i * 37 % 1000).append("\"/>\n");
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}

	// LzCompressor + BlockEncoder through DeflateCodec: every sync-flushed piece inflates at once, in the JDK and in the codec.
	@Test
	void codecPiecesInflateWithJdk() throws Exception {
		byte[] data = invoices(3000);
		DeflateCodec deflate = new DeflateCodec();
		DeflateCodec inflate = new DeflateCodec();
		Inflater jdk = new Inflater(true);
		int compressed = 0;
		for (int pos = 0, n; pos < data.length; pos += n) {
			n = Math.min(data.length - pos, pos == 0 ? 7 : 30000);
			byte[] piece = deflate.compress(data, pos, n);
			compressed += piece.length;
			jdk.setInput(piece);
			byte[] out = new byte[n + 1];
			assertEquals(n, jdk.inflate(out));
			assertArrayEquals(Arrays.copyOfRange(data, pos, pos + n), Arrays.copyOf(out, n));
			assertArrayEquals(Arrays.copyOfRange(data, pos, pos + n), inflate.decompress(piece, 0, piece.length));
		}
		assertTrue(compressed < data.length / 4, "compressed to " + compressed);
	}

	// One JDK stream with a stored, a fixed and a dynamic block, inflated by InflaterStream.
	@Test
	void jdkBlocksInflateInCodec() throws Exception {
		byte[] data = invoices(3000);
		Deflater jdk = new Deflater(0, true);
		byte[] out = new byte[data.length + 1000];
		jdk.setInput(data, 0, 1000);
		int len = jdk.deflate(out, 0, out.length, Deflater.SYNC_FLUSH);
		jdk.setLevel(6);
		jdk.setInput(data, 1000, 20);
		len += jdk.deflate(out, len, out.length - len, Deflater.SYNC_FLUSH);
		jdk.setInput(data, 1020, data.length - 1020);
		jdk.finish();
		len += jdk.deflate(out, len, out.length - len);
		assertArrayEquals(data, new DeflateCodec().decompress(out, 0, len));
	}

	// ZlibOutputStream's header and Adler-32 trailer pass the JDK's zlib; the JDK's pass InflaterStream's.
	@Test
	void zlibFramingBothWays() throws Exception {
		byte[] data = invoices(2000);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZlibOutputStream zlib = new ZlibOutputStream(bytes);
		zlib.write(data, 0, 10);
		zlib.write(data, 10, data.length - 10);
		zlib.close();
		Inflater jdk = new Inflater();
		jdk.setInput(bytes.toByteArray());
		byte[] out = new byte[data.length + 1];
		assertEquals(data.length, jdk.inflate(out));
		assertTrue(jdk.finished());
		assertArrayEquals(data, Arrays.copyOf(out, data.length));

		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		int len = deflater.deflate(out);
		InflaterStream in = new InflaterStream(new ByteArrayInputStream(out, 0, len));
		in.setRaw(false);
		assertArrayEquals(data, in.readAllBytes());
		out[len - 1] ^= 1;
		InflaterStream bad = new InflaterStream(new ByteArrayInputStream(out, 0, len));
		bad.setRaw(false);
		assertEquals(127, assertThrows(InflaterException.class, bad::readAllBytes).getCode());
	}

	// A gzip member with a file name; its CRC has the top bit set, so the trailer must be read unsigned.
	@Test
	void gzipMemberWithName() throws Exception {
		byte[] data = invoices(400);
		CRC32 crc = new CRC32();
		crc.update(data);
		assertTrue(crc.getValue() > 0x7fffffffL);
		byte[] gz = gzip(data);
		ByteArrayOutputStream named = new ByteArrayOutputStream();
		named.write(gz, 0, 10);
		named.write("invoices.xml\0".getBytes(StandardCharsets.ISO_8859_1));
		named.write(gz, 10, gz.length - 10);
		byte[] member = named.toByteArray();
		member[3] |= 8;
		GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(member));
		assertArrayEquals(data, in.readAllBytes());
		assertEquals("invoices.xml", in.getFileName());
		in.close();
	}

	@Test
	void corruptStreamsAreRejected() throws Exception {
		byte[] gz = gzip(invoices(400));
		byte[] badCrc = gz.clone();
		badCrc[gz.length - 8] ^= 1;
		assertEquals(127, assertThrows(CryptoException2.class, () -> new GzipInputStream(new ByteArrayInputStream(badCrc)).readAllBytes()).getCode());
		byte[] badBlock = gz.clone();
		badBlock[10] = 7; // a last block of the reserved type 3
		assertEquals(101, assertThrows(InflaterException.class, () -> new GzipInputStream(new ByteArrayInputStream(badBlock)).readAllBytes()).getCode());
		byte[] truncated = Arrays.copyOf(gz, gz.length / 2);
		assertEquals(102, assertThrows(CryptoException2.class, () -> new GzipInputStream(new ByteArrayInputStream(truncated)).readAllBytes()).getCode());
	}
}
