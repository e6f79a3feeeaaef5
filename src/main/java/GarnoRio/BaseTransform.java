package GarnoRio;

/** The marker of a byte transform (ByteTransform, which CipherWrapper implements, extends it). */
interface BaseTransform {
}
