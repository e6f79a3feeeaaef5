package GarnoRio;

/** An encoding built by BerStream: the bytes, and where streamed contents go when the length is indefinite. */
class EncodedPart {
	byte[] bytes = ByteMemory.EMPTY;
	int offset = 0;
}
