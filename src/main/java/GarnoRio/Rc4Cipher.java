package GarnoRio;

/**
 * This class implements the RC4 stream cipher
 */
public class Rc4Cipher extends StreamCipher
{
  private int[] state = new int[256];
  private int[] indices = new int[2];

  /**
   * Default constructor
   */
  public Rc4Cipher()
  {
    indices[0] = indices[1] = 0;
  }

  /**
   * Initializes the algorithm with a key
   *
   * @param key  the input byte array
   */
  public void setKey(byte[] key)
  {
    indices[0] = indices[1] = 0;

    // Check the key is valid before performing the setup. 
    if (key == null || key.length == 0) {
      return;
    }

    for(int i = 0; i < 256; i++) {
        state[i] = i;
    }
    
    int index1 = 0, index2 = 0;
    for(int i = 0; i < 256; i++)
    {
       index2 = (key[index1] + state[i] + index2) & 255;

       // swap
       int temp = state[i];
       state[i]  = state[index2];
       state[index2] = temp;

       index1 = (index1 + 1) % key.length;        
    }

  }

  /**
   * Returns the current internal state
   *
   * @return  the current value of the state intermediate array
   */
  public int[] getState()
  {
    return state;
  }

  /**
   * Encrypts a byte array
   *
   * @param ciphertext  the input byte array
   */
  public void encrypt(byte[] ciphertext)
  {
    transform(ciphertext);
  }

  /**
   * Transforms a byte array
   *
   * @param data  the input byte array
   */
  @Override
  public void transform(byte[] data)
  {
    if(data != null && data.length > 0) {

      int temp;
      int index1 = indices[0];
      int index2 = indices[1];

      for(int i = 0; i < data.length; i++)
      {
        index1 = (index1 + 1) & 255;
        index2 = (index2 + state[index1]) & 255;

        // swap
        temp = state[index1];
        state[index1] = state[index2];
        state[index2] = temp;
        int keystream = state[(state[index1] + state[index2]) & 255];

        data[i] = (byte)((data[i] ^ keystream) & 255);
      }
      indices[0] = index1;
      indices[1] = index2;
    }
  }

}
