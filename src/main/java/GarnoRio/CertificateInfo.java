package GarnoRio;

/** The certificate record (CertificateData) under the name the key store provider returns. */
class CertificateInfo extends CertificateData {
}
