package GarnoRio;

/** The BER writer (BerStream) under the name some element classes use. */
class Buffer extends BerStream {
}
