package GarnoRio;

/** The key store provider (KeyStoreCertStore) under the name the certificate class uses for PFX files and blobs. */
class MessageCertStore extends KeyStoreCertStore {
}
