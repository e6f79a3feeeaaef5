/*
 * Implements the RC4 stream cipher. setKey runs the key schedule over the 256-entry permutation
 * and resets both indices. transform then XORs data in place with keystream, carrying the indices
 * and permutation across calls so that consecutive calls continue one stream. Encryption and
 * decryption are the same operation.
 */
package GarnoRio;

public class Rc4Cipher2 extends StreamCipher {
    private int[] sbox = new int[256];
    private int[] indices = new int[2];

    public Rc4Cipher2() {
    	// The inner assignment zeroes the second index and yields 0, which then zeroes the first.
    	this.indices[this.indices[1] = 0] = 0;
    }

    public void setKey(byte[] rgbKey) {
    	this.indices[this.indices[1] = 0] = 0;
        // A null or empty key leaves the permutation as it was, and only the indices are reset.
        if (rgbKey != null && rgbKey.length != 0) {
            for (int i = 0; i < 256; i++) {
                this.sbox[i] = i;
            }
            int index1 = 0;
            int index2 = 0;
            for (int i = 0; i < 256; i++) {
                index2 = (((index2 + this.sbox[i]) + rgbKey[i % rgbKey.length]) & 255);
                int temp = this.sbox[i];
                this.sbox[i] = this.sbox[index2];
                this.sbox[index2] = temp;
            }
        }
    }

    public void encrypt(byte[] rgbData) {
        transform(rgbData);
    }

    // Combines each byte with the next keystream byte.
    @Override
    public void transform(byte[] rgbData) {
        if (rgbData != null && rgbData.length > 0) {
            int x = this.indices[0];
            int y = this.indices[1];
            int temp = 0;
            for (int i = 0; i < rgbData.length; i++) {
                x = (x + 1) & 255;
                y = (y + this.sbox[x]) & 255;
                temp = this.sbox[x];
                this.sbox[x] = this.sbox[y];
                this.sbox[y] = temp;
                rgbData[i] = (byte) ((rgbData[i] ^ this.sbox[(this.sbox[y] + this.sbox[x]) & 255]) & 255);
            }
            this.indices[0] = x;
            this.indices[1] = y;
        }
    }
}
