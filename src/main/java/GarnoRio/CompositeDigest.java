/*
 * Hashes input with two digests at once, an Md5Hash and a SHA1 HashFunction, and returns their
 * results joined end to end. update feeds each block to both in turn. finishDigest closes both
 * with an empty final block and concatenates their hashes. reset replaces both with fresh
 * instances, and the constructor calls it so both exist before first use.
 */
package GarnoRio;

public class CompositeDigest extends HashFunction {
  private HashFunction first;
  private HashFunction second;
  public CompositeDigest() {
    // 288 bits gives a 36-byte result; first's digest fills it from offset 0 and second's follows
    // directly after.
    hashSizeValue = 288;
    try {
      reset();
    }
    catch (Exception e) {
    }
  }
  @Override
  protected void update(byte[] data, int offset, int length) throws HashException {
    if (data == null)
      throw new NullArgumentException("data");
    first.transformBlock(data, offset, length, data, offset);
    second.transformBlock(data, offset, length, data, offset);
  }
  @Override
  protected byte[] finishDigest() throws HashException {
    byte[] finalDigest = new byte[0];
    first.transformFinalBlock(finalDigest, 0, finalDigest.length);
    second.transformFinalBlock(finalDigest, 0, finalDigest.length);

    byte[] digest1 = CryptoUtils.getHash(first);
    byte[] digest2 = CryptoUtils.getHash(second);
    digestValue = new byte[hashSizeValue / 8];

    System.arraycopy(digest1, 0, digestValue, 0, digest1.length);
    System.arraycopy(digest2, 0, digestValue, digest1.length, digest2.length);

    return digestValue;
  }
  @Override
  public void reset() throws HashException {
    first = new Md5Hash();
    second = HashFunction.create("SHA1");
  }
}
