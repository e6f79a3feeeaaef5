package GarnoRio;

/** An EncodedPart under the name BerTlvReader uses (the bytes are also .data). */
class ByteValue extends EncodedPart {
	byte[] data = ByteMemory.EMPTY;
}
