/*
 * Serializes its child entries into one tagged block. Each child encodes into a scratch writer,
 * the whole is wrapped with this container's tag, and the bytes go raw into the caller's writer.
 */
package GarnoRio;

class ExtensionsList extends ChildContainer {
    public ExtensionsList() {
        this.tag = 48;
    }

    @Override
    public void writeExtensions(AttributeWriter xmlWriter) throws CodedException {
        AttributeWriter writer = new AttributeWriter();
        for (int i = 0; i < this.children.size(); i++) {
            Object child = this.children.get(i);
            // A child of any other type aborts with code 222 before anything reaches xmlWriter.
            if (!(child instanceof ExtensionEntry)) {
                throw new CodedException(222, "Type validation error in Extensions.");
            }
            ((ExtensionEntry) child).encode(writer);
        }
        writer.wrap(this.tag);
        xmlWriter.writeRaw(writer.toByteArray());
    }

    @Override
    protected AttributeFactoryBase createChild() {
        return new ExtensionEntry();
    }
}
