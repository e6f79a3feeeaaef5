package GarnoRio;

/** Marker interface of CombinedCipher. */
public interface DecryptCapable {
}
