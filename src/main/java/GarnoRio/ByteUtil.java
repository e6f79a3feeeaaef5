package GarnoRio;

/** The byte and string helper under the name some files use. */
class ByteUtil extends ByteMemory {
}
