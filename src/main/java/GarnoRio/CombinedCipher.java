/*
 * Marks a cipher that can both encrypt and decrypt by joining the two capability interfaces.
 */
package GarnoRio;

public interface CombinedCipher extends EncryptCapable, DecryptCapable {

}
