package GarnoRio;

/** The byte and string helper under the name some files use. */
class Base64Codec3 extends ByteMemory {
}
