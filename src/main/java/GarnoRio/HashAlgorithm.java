package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

abstract class HashAlgorithm implements CipherTransform {
  protected int digestLength = 0;
  protected byte[] digestValue = new byte[0];
  protected int bufferedCount = 0;

  public static HashAlgorithm createHashAlgorithm(String str)
          throws CipherException {
    if (str.equals("SHA1")) {
      return new Sha1Hash();
    }
    if (str.equals("MD5")) {
      return new Md5Hash();
    }
    if (str.equals("SHA-256")) {
      return new Sha256Hash();
    }
    String message = "Hash algorithm " + str + " is not supported.";
    throw new CipherException(message);
  }

  public int getDigestLength() {
    return digestLength;
  }

  public byte[] getDigestValue() {
    return digestValue;
  }

  public abstract void reset() throws CipherException;

  public int updateAndCopy(byte[] data, int offset, int length,
          byte[] output, int outputOffset) throws CipherException {
    updateBytes(data, offset, length);
    System.arraycopy(data, offset, output, outputOffset, length);
    return length;
  }

  public byte[] digestRange(byte[] data, int offset, int length) throws CipherException {
    updateBytes(data, offset, length);
    digestValue = finishDigest();
    byte[] copy = new byte[length];
    System.arraycopy(data, offset, copy, 0, length);
    return copy;
  }

  protected abstract void updateBytes(byte[] buffer, int offset, int length)
          throws CipherException;

  protected abstract byte[] finishDigest() throws CipherException;

  public byte[] digest(byte[] buffer) throws CipherException {
    return digestWithUpdate(buffer, 0, buffer.length);
  }

  public byte[] digestWithUpdate(byte[] data, int offset, int length)
          throws CipherException {
    reset();
    updateBytes(data, offset, length);
    digestValue = finishDigest();
    return (byte[]) digestValue.clone();
  }

  public byte[] digestStream(InputStream stream)
          throws CipherException, IOException {
    reset();
    byte[] buffer = new byte[32768];
    int count = 0;

    int read;
    while ((read = stream.read(buffer, 0, buffer.length)) > 0) {
      updateBytes(buffer, 0, read);
    }

    digestValue = finishDigest();
    return (byte[]) digestValue.clone();
  }
}
