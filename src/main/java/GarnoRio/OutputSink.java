package GarnoRio;

/** The BER writer (BerStream) under the name some element classes use. */
class OutputSink extends BerStream {
}
