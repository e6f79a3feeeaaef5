package GarnoRio;

/** The static crypto helper (CryptoUtils) under the name the RSA component uses. */
class CryptoUtil extends CryptoUtils {
}
