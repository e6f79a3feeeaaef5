package GarnoRio;

/** The INTEGER element (FixedIntEncoder) under the name some classes use. */
class VersionDecoder extends FixedIntEncoder {
}
