package GarnoRio;

/** The BER writer (BerStream) under the name some element classes use. */
class AttributeWriter extends BerStream {
}
