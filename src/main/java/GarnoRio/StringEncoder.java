package GarnoRio;

/** The byte and string helper under the name some files use. */
class StringEncoder extends ByteMemory {
}
