/*
 * Receives a run of bytes given as an array, an offset into it and a length.
 */
package GarnoRio;

public interface ByteSink {
   void write(byte[] data, int offset, int length);
}
