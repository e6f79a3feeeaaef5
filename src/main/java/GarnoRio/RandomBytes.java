package GarnoRio;

/** The static crypto helper (CryptoUtils) under the name the cipher-spec, HMAC and PBKDF2 files use. */
class RandomBytes extends CryptoUtils {
}
