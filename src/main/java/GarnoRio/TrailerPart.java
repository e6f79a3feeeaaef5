package GarnoRio;

/** The OCTET STRING element (ByteCodec) under the name RecordCodec uses. */
class TrailerPart extends ByteCodec {
}
