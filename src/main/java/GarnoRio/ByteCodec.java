/*
 * Wraps a byte array as a codec value with tag 4 and encodes it by writing those bytes under that
 * tag to the BER stream.
 */
package GarnoRio;

class ByteCodec extends Codec {

	// Creation --------------------------------------------------------
	public ByteCodec() {
		tag = 4;
	}

	public ByteCodec(byte[] value) {
		tag = 4;
		this.value = value;
	}

	// Encoding --------------------------------------------------------

	@Override
	public void encode(BerStream stream) throws CryptoException2 {
		stream.writeTaggedBytes(value, tag);
	}

}
