/*
 * Encodes and decodes a tagged structure that holds a content-type identifier followed by a tagged
 * content value. Encoding writes both children into a scratch buffer and wraps them with this
 * type's tag. Decoding accepts only one identifier, and for it reads the content as a
 * CertificateValue.
 */
package GarnoRio;

class ContentInfo extends AbstractEncoder {
    ObjectIdentifier contentType = new ObjectIdentifier();
    TaggedValue content = new TaggedValue(0xA0);

    public ContentInfo() {
        tag = 48;
    }

    @Override
    public void encode(DerBuffer b) throws CompressionException {
        // The children go into a separate buffer first, so that wrap can emit the header with the
        // finished content length before the bytes are appended to b.
        DerBuffer t = new  DerBuffer();
        contentType.encode(t);
        content.encode(t);
        t.wrap(tag);
        b.append(t.getBuffer(), t.getOffset(), t.getLength(), t.getPosition());
    }

    @Override
    public void decode(DerBuffer b) throws CompressionException {
        DerBuffer temp = b.openChild();
        readHeader(temp);
        contentType.decode(temp);
        // The error is held back so that endChild still closes the child buffer opened above
        // before the exception leaves the method.
        CompressionException ce = null;
        if(contentType.value.equals("1.2.840.113549.1.9.22.1")) {
            content.readContent(temp, new CertificateValue());
        } else {
            ce = new CompressionException(224, "Unrecognized Content-Type object identifier " + contentType.value);
        }
        temp.endChild();
        if(ce != null) {
            throw ce;
        }
    }

    /** The encoding with the inner [0] content left open: where the streamed content goes is contentOffset. */
    public SplitEncoding encodeSplit() {
        // The structure is built as a stream of parts instead of a finished buffer, so the content
        // position is recorded as the part's offset.
        BerStream t = new BerStream();
        contentType.emit(t);
        content.emit(t);
        t.setTagNumber(tag);
        EncodedPart part = t.buildEncoding();
        SplitEncoding split = new SplitEncoding();
        split.bytes = part.bytes;
        split.offset = split.contentOffset = part.offset;
        return split;
    }
}
