package GarnoRio;

/** The certValue of a PKCS#12 CertBag: an OCTET STRING holding the DER certificate (ByteCodec). */
class CertificateValue extends ByteCodec {
}
