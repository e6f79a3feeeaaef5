package GarnoRio;

/** Object implementing this interface return key pair material. */
public interface KeyMaterial {
    /**
     * Returns the private key.
     *
     * @return The private key.
     */
    Object getPrivateKey();

    /**
     * Returns the public key.
     *
     * @return The public key.
     */
    Object getPublicKey();

    /**
     * Returns the certificate.
     *
     * @return The certificate.
     */
    Object getCertificate();
}
