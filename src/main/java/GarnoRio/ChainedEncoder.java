/*
 * Encodes a header part followed by a body part inside one element tagged 48, and decodes the two
 * parts back in the same order.
 */
package GarnoRio;

class ChainedEncoder extends BerTlvReader {
    DefaultTask headerWriter = new DefaultTask();
    BodySection bodyWriter = new BodySection();

    public ChainedEncoder() {
        tagNumber = 48;
    }

    @Override
    public void writeTo(Buffer out) throws CodedException2 {
        Buffer inner = new Buffer();
        this.headerWriter.writeTo(inner);
        this.bodyWriter.writeTo(inner);
        // The tag is applied only after both parts are written, so the wrapper covers exactly
        // their combined bytes.
        inner.setTag(this.tagNumber);
        out.append(inner.toBytes());
    }

    @Override
    protected int decodeContent(byte[] data, int offset) {
        int offset2 = this.headerWriter.decode(data, offset);
        // An incomplete header or body returns the offset reached so far and goes no further;
        // skipEoc runs only after both parts are complete.
        if (!this.headerWriter.complete) {
            return offset2;
        }
        int offset3 = this.bodyWriter.decode(data, offset2);
        if (!this.bodyWriter.complete) {
            return offset3;
        }
        return skipEoc(data, offset3);
    }
}
