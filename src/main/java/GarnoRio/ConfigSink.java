package GarnoRio;

/** Marker of the parts that take configuration (FormatterContract, CipherSpec, Connection2, ...). */
public interface ConfigSink {
}
