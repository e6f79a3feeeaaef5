/*
 * Declares positioned write and read operations for subclasses to implement.
 */
package GarnoRio;

abstract class BlockTransform
{
//#region Abstract Methods
    public abstract void writeAt(long pos, byte[] buffer, int off, int count);
    public abstract long readAt(byte[] res, int resIdx, int cnt);
//#endregion
}
