/*
 * Encodes a sequence whose items must all be EncryptedContentDecoder instances, wrapping their
 * encodings under tag 48, and supplies that type as each new item when decoding.
 */
package GarnoRio;

class SafeContentsArray extends SequenceOfBase {
    public SafeContentsArray() {
        contentTag = 48;
    }

    @Override
    public void serializeTo(OutputSink sink) throws CryptoException2 {
        OutputSink out = new OutputSink();
        for (int i = 0; i < items.size(); i++) {
            // Any other item type aborts with code 222 before anything reaches the sink.
            if (!(items.get(i) instanceof EncryptedContentDecoder)) {
                throw new CryptoException2(222, "Type validation error in SafeContents.");
            }
            ((EncryptedContentDecoder) items.get(i)).encodeTo(out);
        }
        out.setTagNumber(contentTag);
        sink.writeRaw(out.buildEncoding());
    }

    @Override
    protected Codec newItem() {
        return new EncryptedContentDecoder();
    }
}
