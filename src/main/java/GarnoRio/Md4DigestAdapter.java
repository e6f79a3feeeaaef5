/*
 * Declares no members; everything it does is inherited from BaseDigestProvider.
 */
package GarnoRio;

public class Md4DigestAdapter extends BaseDigestProvider {
}
