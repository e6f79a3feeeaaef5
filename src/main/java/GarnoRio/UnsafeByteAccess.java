/*
 * Implements the long read and write of ByteOrderAccess by passing both calls straight to the
 * static Base64Codec3 helpers with the same arguments.
 */
package GarnoRio;

class UnsafeByteAccess extends ByteOrderAccess {

	@Override
	public void writeLong(long longVal, byte[] bytes, int length,
	    int writeLengthMin) {
		Base64Codec3.putLong(longVal, bytes, length, writeLengthMin);
	}

	@Override
	public long readLong(byte[] bytes, int offset, int lengthMin) {
		return Base64Codec3.getLong(bytes, offset, lengthMin);
	}

}
