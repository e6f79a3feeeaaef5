/*
 * One type that joins the KeyedBlockCipher and CipherStreamSource contracts, adding no members.
 */
package GarnoRio;

public interface CipherProvider extends KeyedBlockCipher , CipherStreamSource {

}
