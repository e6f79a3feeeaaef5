/*
 * Reads and writes a structure made of an algorithm identifier and a bit string holding the public
 * key. Decoding picks a key parser according to the algorithm identifier.
 */
package GarnoRio;

class PublicKeyInfo extends BerTlvReader {
    AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
    BitString publicKey = new BitString();
    BerTlvReader key = null;

    public PublicKeyInfo() {
        tag = 48;
    }

    @Override
    public void writeTo(Buffer b) throws CodedException2 {
        Buffer temp = new Buffer();
        algorithm.writeTo(temp);
        publicKey.writeTo(temp);
        temp.wrap(tag);
        b.write(temp.toByteArray());
    }

    @Override
    protected int decodeContent(byte[] b, int pos) {
        // Decoding can resume: when either child has not finished, the current position is
        // returned and no key is built.
        pos = algorithm.decode(b, pos);
        if(algorithm.complete == false) {
            return pos;
        }
        pos = publicKey.decode(b, pos);
        if(publicKey.complete == false) {
            return pos;
        }
        byte[] key_data = publicKey.data;
        // The leading byte of the bit string data must be zero; it is dropped before the remaining
        // bytes are parsed as the key.
        if(key_data[0] != 0) {
            throw new CodedException2(225, "Unrecognized public key format.");
        }
        byte[] key_data_data = new byte[key_data.length - 1];
        System.arraycopy(key_data, 1, key_data_data, 0, key_data_data.length);
        if(algorithm.algorithmId.value.equals("1.2.840.113549.1.1.1")) {
            // parse RSA key
            key = new RsaPublicKey();
            key.decode(key_data_data, 0);
        } else if(algorithm.algorithmId.value.equals("1.2.840.10040.4.1")) {
            // parse DSA key
            key = new DsaPublicKey();
            key.decode(key_data_data, 0);
        } else if(algorithm.algorithmId.value.equals("1.2.840.10045.2.1")) {
            // parse EC key
            key = publicKey;
        } else {
            throw new CodedException2(225, "Unrecognized public key format.");
        }
        // Skips an end-of-contents marker, if present, after the key so that the returned position
        // lies past this structure.
        pos = skipEoc(b, pos);
        return pos;
    }
}
