/*
 * Encodes and decodes a constructed tag-48 object made of a header part followed by a body part,
 * in that fixed order both ways.
 */
package GarnoRio;

/**
 * A constructed BER-TLV object (tag 48) holding two encoded parts.
 */
class FieldCodec extends BerTlvReader
{
    IssuerDecoder headerCodec = new IssuerDecoder();
    BodyCodec bodyCodec = new BodyCodec();

    public FieldCodec()
    {
        tagNumber = 48;
    }

    /**
     * Write the encoded object to a buffer.
     */
    @Override
    public void writeTo(Buffer target) throws CodedException2
    {
        Buffer writeBuffer = new Buffer();
        headerCodec.writeTo(writeBuffer);
        bodyCodec.writeTo(writeBuffer);
        // Enclosing only after both parts are written lets the tag's length cover their combined
        // bytes.
        writeBuffer.encloseInTag(tagNumber);
        target.write(writeBuffer.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] x, int p)
    {
        p = headerCodec.decode(x, p);
        // If the header is invalid, the body is not decoded and the position reached so far is
        // returned; the body check below works the same way.
        if (!headerCodec.valid)
            return p;

        p = bodyCodec.decode(x, p);
        if (!bodyCodec.valid)
            return p;

        return skipEoc(x, p);
    }
}
