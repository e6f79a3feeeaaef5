/*
 * Encodes and decodes a tagged sequence of three parts (infoBlock, resourceBlock and
 * contentBlock), written and read in that same order, which writeTo and readFrom must keep in
 * step.
 */
package GarnoRio;

class CompositeSerializer extends AbstractEncoder {
    InfoBlock infoBlock = new InfoBlock();
    ResourceBlock resourceBlock = new ResourceBlock();
    BinaryValue contentBlock = new BinaryValue();

    public CompositeSerializer() {
        outerTag = 48;
    }

    @Override
    public void writeTo(DerBuffer out) throws CompressionException {
        DerBuffer encapsulated = new DerBuffer();
        this.infoBlock.writeTo(encapsulated);
        this.resourceBlock.writeTo(encapsulated);
        this.contentBlock.writeFields(encapsulated);
        // The outer tag is set after all three parts are written, so the sequence wraps exactly
        // their encodings.
        encapsulated.setTag(outerTag);
        out.appendEncoded(encapsulated.getData(), encapsulated.getOffset(), encapsulated.getLength(), encapsulated.getFlags());
    }

    @Override
    public void readFrom(DerBuffer in) throws CompressionException {
        DerBuffer content = in.openSequence();
        // readHeader runs on the opened content before any of the parts are read.
        readHeader(content);
        this.infoBlock.readFrom(content);
        this.resourceBlock.readFrom(content);
        this.contentBlock.readFields(content);
        content.closeSequence();
    }
}
