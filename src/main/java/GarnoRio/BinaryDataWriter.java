/*
 * Serializes an XML-like tree from an XmlReader into a binary file: a two-byte header, then each
 * node written depth-first as its qualified name, namespace and text, an attribute count with each
 * attribute, and a child count followed by each child. Every string goes out as an encoded length
 * followed by its bytes. Any failure while opening or writing is rethrown as a
 * CompressionException.
 */
package GarnoRio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class BinaryDataWriter {

	public static final byte HEADER_BYTE_1 = 0x07;
	public static final byte HEADER_BYTE_2 = 0x02;

	public void writeToFile(XmlReader reader, String fileName) throws CompressionException {
		OutputStream out = null;

		try {
			out = new FileOutputStream(new File(fileName));

			writeHeader(out);

			writeNode(out, reader.root);
		} catch (Exception e) {
			throw new CompressionException(e);
		} finally {
			// The stream is closed on success and on failure alike.
			if (out != null) {
				try {
					// Close errors are swallowed so they do not replace an exception already being
					// thrown.
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void writeHeader(OutputStream out) throws IOException {
		byte[] header = new byte[2];
		header[0] = HEADER_BYTE_1;
		header[1] = HEADER_BYTE_2;

		out.write(header, 0, header.length);
	}

	private void writeNode(OutputStream out, RuleElement node) throws IOException {
		// A non-empty prefix is joined to the name with a colon, so prefix "a" and name "b" give
		// "a:b"; an empty prefix writes the bare name.
		writeString(out, node.getPrefix().length() > 0 ? node.getPrefix() + ':' + node.getName() : node.getName());
		writeString(out, node.namespace.toString());
		writeString(out, node.getText());

		writeInt(out, node.attributes.size());

		for (int i = 0; i < node.attributes.size(); i++) {
			AttributePair at = (AttributePair) node.attributes.get(i);
			writeAttribute(out, at);
		}

		// The child count comes from getChildren() while the children are walked through
		// first-child and next-sibling links, so a reader relies on both agreeing.
		writeInt(out, node.getChildren().size());

		RuleElement n = node.getFirstChild();

		while (n != null) {
			writeNode(out, n);

			n = n.getNextSibling();
		}
	}

	private void writePair(OutputStream out, KeyValuePair ns) throws IOException {
		writeString(out, ns.getKey());
		writeString(out, ns.getValue());
	}// writePair

	private void writeAttribute(OutputStream out, AttributePair ns) throws IOException {
		String prefix = ns.getPrefix();

		if (prefix != null && prefix.length() > 0) {
			writeString(out, prefix + ':' + ns.getName());
		} else {
			writeString(out, ns.getName());
		}

		writeString(out, ns.getNamespace());
		writeString(out, ns.getValue());
	}// writeAttribute

	private void writeString(OutputStream out, String value) throws IOException {
		// Null and empty strings are both written as length zero with no bytes following, so a
		// reader cannot tell them apart.
		if (value == null || value.length() == 0) {
			writeInt(out, 0);
			return;
		}

		byte[] byteValue = ByteMemory.toBytes(value);
		writeInt(out, byteValue.length);

		out.write(byteValue, 0, byteValue.length);
	}

	private void writeInt(OutputStream out, int value) throws IOException {
		byte[] byteValue = Base64Codec.encodeInt(value);
		out.write(byteValue, 0, byteValue.length);
	}
}
