/*
 * ByteOrderAccessor whose long write and read both delegate to StringEncoder, passing every
 * argument through unchanged.
 */
package GarnoRio;

class UnsafeBytesAccessor extends ByteOrderAccessor
{
    @Override
    public void writeLong(final long n, final byte[] array, final int n2, final int n3) {
        StringEncoder.putLong(n, array, n2, n3);
    }
    
    @Override
    public long readLong(final byte[] array, final int n, final int n2) {
        return StringEncoder.getLong(array, n, n2);
    }
}
