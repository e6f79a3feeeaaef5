package GarnoRio;

/** An OCTET STRING element (ByteCodec): the IV that is a CMS content-encryption algorithm's parameters. */
class TransformWriter extends ByteCodec {

	public TransformWriter() {
	}

	public TransformWriter(byte[] iv) {
		super(iv);
	}
}
