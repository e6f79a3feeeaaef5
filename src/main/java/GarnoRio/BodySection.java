package GarnoRio;

/** The OCTET STRING element (ByteCodec) under the name some classes use. */
class BodySection extends ByteCodec {
}
