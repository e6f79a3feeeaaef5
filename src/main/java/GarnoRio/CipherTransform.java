package GarnoRio;

/** The crypto transform (CipherParameters) under the name the hash and cipher-spec files use. */
public interface CipherTransform extends CipherParameters {
}
