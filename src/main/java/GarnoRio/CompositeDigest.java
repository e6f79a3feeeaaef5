package GarnoRio;

public class CompositeDigest extends DigestAlgorithm {
  private DigestAlgorithm first;
  private DigestAlgorithm second;
  public CompositeDigest() {
    hashSizeValue = 288;
    try {
      init();
    }
    catch (Exception e) {
    }
  }
  @Override
  protected void update(byte[] data, int offset, int length) throws HashException {
    if (data == null)
      throw new ArgumentNullException("data");
    first.transformBlock(data, offset, length, data, offset);
    second.transformBlock(data, offset, length, data, offset);
  }
  @Override
  protected byte[] digestCombined() throws HashException {
    byte[] finalDigest = new byte[0];
    first.transformFinalBlock(finalDigest, 0, finalDigest.length);
    second.transformFinalBlock(finalDigest, 0, finalDigest.length);

    byte[] digest1 = DigestUtils.getHashValue(first);
    byte[] digest2 = DigestUtils.getHashValue(second);
    hashValue = new byte[hashSizeValue / 8];

    System.arraycopy(digest1, 0, hashValue, 0, digest1.length);
    System.arraycopy(digest2, 0, hashValue, digest1.length, digest2.length);

    return hashValue;
  }
  @Override
  public void init() throws HashException {
    first = new Md5Digest();
    second = DigestAlgorithm.create("SHA1");
  }
}
