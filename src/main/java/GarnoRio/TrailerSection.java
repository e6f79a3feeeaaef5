package GarnoRio;

/** The INTEGER element (FixedIntEncoder) under the name some classes use. */
class TrailerSection extends FixedIntEncoder {
}
