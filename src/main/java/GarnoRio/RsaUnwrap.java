package GarnoRio;

/** The raw-key RSA helper (RsaEngine) under the name EnvelopedDataDecryptor calls. */
class RsaUnwrap extends RsaEngine {
}
