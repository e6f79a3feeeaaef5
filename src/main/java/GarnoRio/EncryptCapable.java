package GarnoRio;

/** Marker interface of CombinedCipher. */
public interface EncryptCapable {
}
