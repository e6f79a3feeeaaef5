/*
 * Rebuilds an element tree from a binary stream that starts with a two-byte signature. Each
 * element follows depth-first as its name, namespace URI and text, then a counted attribute list,
 * then a child count and that many child elements. readStream checks the signature, resets the
 * context, reads the root recursively through readElement and stores it in ctx.root. All integers
 * come from readInt and all strings from the length-prefixed readString, and every prefix/URI pair
 * met is gathered in one list shared by the elements built.
 */
package GarnoRio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

class BinaryXmlReader
{
	/**
	 * Scratch space shared by every readInt call on this instance.
	 */
	private byte[] intBuffer = new byte[4];
	/**
	 * Holds distinct prefix/URI pairs from all reads on this instance; nothing here clears it, so
	 * a second readStream keeps the pairs found by the first.
	 */
	private Vector namespaces = new Vector();

	BinaryXmlReader()
	{}
	
	public void readFile(BinaryXmlContext ctx, String fileName) throws CodedException2
	{
		BufferedInputStream input = null;
		try { input = new BufferedInputStream(new FileInputStream(new File(fileName))); }
		catch (Exception ex) { throw new CodedException2(ex); }
		// The stream opened here is always closed by readStream, whether parsing succeeds or
		// fails.
		readStream(ctx, input, true);
	}
	
	public void readStream(BinaryXmlContext ctx, InputStream input, boolean close) throws CodedException2
	{
		try
		{
			// The signature is checked before the context is reset, so a stream with a wrong
			// header leaves ctx as it was.
			checkSignature(input);
			ctx.reset();
			ctx.setDocumentLoaded(true);
			OpmlHeadEntry root = readElement(input, ctx, null);
			ctx.root = root;
		}
		catch (Exception ex)
		{
			// Every failure, including coded errors thrown while parsing, is wrapped once more in
			// CodedException2.
			throw new CodedException2(ex);
		}
		finally
		{
			// Errors on close are swallowed so they cannot replace the parse result or an earlier
			// exception.
			if (close && input != null)
			{
				try
				{
					input.close();
				}
				catch (IOException ex)
				{
				}
			}
		}
	}

	private void checkSignature(InputStream input) throws IOException
	{
		byte[] sig = new byte[2];
		// A single read that returns fewer than two bytes is treated the same as a wrong
		// signature.
		boolean ok = (input.read(sig, 0, sig.length) == sig.length);
		
		if (ok) ok = (sig[0] == 0x07 && sig[1] == 0x02);
		
		if (!ok)
		{
			throw new CodedException2(204, "Invalid signature found in file");
		}
	}
	
	private OpmlHeadEntry readElement(InputStream input, BinaryXmlContext ctx, OpmlHeadEntry parent) throws IOException
	{
		String localName   = readString(input);
		String namespaceUri = readString(input);
		QualifiedName name = resolveQName(ctx, localName, namespaceUri);
		String chars  = readString(input);
		Vector attributes          = readAttributeList(input, ctx);
		// Every element receives the same namespaces vector, which can still grow as later
		// elements and attributes are read.
		OpmlHeadEntry element = new OpmlHeadEntry(parent, name, attributes, namespaces, 0, 0);
		element.text.append(chars);
		
		// A negative child count makes the loop run zero times, whereas a negative attribute count
		// is rejected; nesting in the data becomes recursion depth here.
		int numKids = readInt(input);
		for (int i = 0; i < numKids; i += 1)
		{
			element.addChild(readElement(input, ctx, element));
		}
	
		return element;
	}
	
	private Vector readAttributeList(InputStream input, BinaryXmlContext ctx) throws IOException
	{
		int count = readInt(input);
		if (count < 0)
		{
			throw new CodedException2(204, "Invalid attribute count found in file");
		}
		Vector attributes = new Vector();
		for (int i = 0; i < count; i += 1)
		{
			attributes.add(readAttribute(input, ctx));
		}
		return attributes;
	}
	
	private OAuthParameter readAttribute(InputStream input, BinaryXmlContext ctx) throws IOException
	{
		String localName   = readString(input);
		String namespaceUri= readString(input);
		QualifiedName name = resolveQName(ctx, localName, namespaceUri);
		String value  = readString(input);
		
		// The attribute keeps the URI exactly as read, plus the prefix and local part split off by
		// resolveQName.
		return new AttributePair(name.localName, namespaceUri, name.prefix, value);
	}
	
	private String readString(InputStream input) throws IOException
	{
		int length = readInt(input);
		if (length < 0)
		{
			throw new CodedException2(204, "Invalid string length found in file");
		}
		if (length == 0) return "";
		// Bytes are read in chunks of at most 8192, so a large declared length is not allocated up
		// front; e.g. a length of 20000 is read as 8192, 8192 and 3616 bytes, or in more pieces if
		// read returns short.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0)
		{
			int n = input.read(chunk, 0, Math.min(remaining, chunk.length));
			// If the stream ends early, the string is built from the bytes gathered so far.
			if (n < 0) break;
			out.write(chunk, 0, n);
			remaining -= n;
		}
		byte[] buffer = out.toByteArray();
		return ByteMemory.bytesToString(buffer, 0, buffer.length);
	}
	
	private QualifiedName resolveQName(BinaryXmlContext ctx, String qName, String uri) throws IOException
	{
		String name = qName;
		// Only a colon after the first character splits the name: "a:b" gives prefix "a" and name
		// "b", while "b" or ":b" keep an empty prefix and the whole string as the name.
		int pos    = qName.indexOf(':');
		String prefix = "";
		if (pos > 0)
		{
			prefix = qName.substring(0, pos);
			name = qName.substring(pos + 1);
		}
		registerNamespace(prefix, uri); 
		return ctx.createQualifiedName(qName, prefix, name, uri);
	}
	
	private void registerNamespace(String prefix, String uri)
	{
		for (int i = 0; i < namespaces.size(); i += 1)
		{
			NamespaceMapping ns = (NamespaceMapping) namespaces.get(i);
			// A pair is added only when this exact prefix and URI combination is absent; the same
			// prefix with another URI becomes a separate entry.
			if (prefix.equals(ns.getPrefix()) && uri.equals(ns.getUri())) return;
		}
		namespaces.add(new NamespaceMapping(uri, prefix));
	}
	
	private int    readInt   (InputStream input) throws IOException
	{
		int off = 0;
		// Loops until all four bytes are in intBuffer, because read may return fewer than asked;
		// end of stream before that raises an error.
		while (off < 4)
		{
			int n = input.read(intBuffer, off, 4 - off);
			if (n < 0)
			{
				throw new CodedException2(204, "Unexpected end of file");
			}
			off += n;
		}
		return ByteMemory.bytesToInt(intBuffer, 0, 4);
	}

}
