package GarnoRio;

/** The store of certificate files and blobs (CertStoreBase) under the name the certificate class uses for its types. */
class FileCertStore extends CertStoreBase {
}
