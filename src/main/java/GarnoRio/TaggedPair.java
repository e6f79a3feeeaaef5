/*
 * Builds a CipherProcessor from a key and iv, always passing 3.
 */
package GarnoRio;

public class TaggedPair extends CipherProcessor {

    public TaggedPair(Object key, Object iv) {
        super(key, iv, 3);
    }
}
