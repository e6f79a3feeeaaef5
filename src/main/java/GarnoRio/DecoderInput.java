package GarnoRio;

import java.io.IOException;

/** Refills a decoder's BitInput when it runs dry (InflatingInputStream reads more from its stream). */
interface DecoderInput {
	void fill() throws IOException;
}
