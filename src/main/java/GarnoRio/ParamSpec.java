package GarnoRio;

/** Marker interface of CipherSpec. */
public interface ParamSpec {
}
