package GarnoRio;

/**
 * Reads a CMS ContentInfo that holds EnvelopedData as its bytes come: once the whole structure is there it decodes it
 * into contentInfo and hands the encrypted content to the sink.
 */
class CmsParser {

	ContentInfo contentInfo = null;
	boolean finished = false;

	private final ByteSink sink;

	CmsParser(ByteSink sink) {
		this.sink = sink;
	}

	/** Takes data from offset; returns how many bytes were used (none until the structure is complete). */
	public int consume(byte[] data, int offset) {
		if (this.finished) {
			return data.length;
		}
		BerStream probe = new BerStream(ByteMemory.copyRange(data, offset, data.length - offset));
		try {
			probe.skipElement();
		}
		catch (CryptoException2 ex) {
			if (ex.getCode() == 447) {
				return 0;
			}
			throw ex;
		}
		byte[] whole = ByteMemory.copyRange(data, offset, probe.getPosition());
		ContentInfo info = new ContentInfo();
		EnvelopedData enveloped = new EnvelopedData();
		BerStream r = new BerStream(whole);
		r.readHeader();
		info.contentType.setOid(r.readOidString());
		if (info.contentType.value.equals("1.2.840.113549.1.7.3")) {
			info.content = new EnvelopedContent(enveloped);
			info.content.decode(whole, r.getPosition());
		}
		this.contentInfo = info;
		this.finished = true;
		byte[] encrypted = enveloped.encryptedContentInfo.thirdStage.content;
		if (encrypted.length > 0) {
			this.sink.write(encrypted, 0, encrypted.length);
		}
		return offset + whole.length;
	}
}
