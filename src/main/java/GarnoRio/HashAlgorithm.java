/*
 * Base for digest classes, picked by name through create and driven either as a CipherTransform or
 * through the computeHash helpers. Subclasses supply reset, update and finishDigest.
 * transformFinalBlock and each computeHash overload store finishDigest's result in digestValue.
 */
package GarnoRio;

import java.io.IOException;
import java.io.InputStream;

abstract class HashAlgorithm implements CipherTransform {
  protected int hashSizeValue = 0;
  protected byte[] digestValue = new byte[0];
  protected int bufferedCount = 0;

  /**
   * Names are matched exactly and case-sensitively, so "sha1" throws a CipherException and a null
   * name throws a NullPointerException.
   */
  public static HashAlgorithm create(String str)
          throws CipherException {
    if (str.equals("SHA1")) {
      return new Sha1Digest();
    }
    if (str.equals("MD5")) {
      return new Md5Hash();
    }
    if (str.equals("SHA-256")) {
      return new Sha256Digest();
    }
    String message = "Hash algorithm " + str + " is not supported.";
    throw new CipherException(message);
  }

  public int getDigestLength() {
    return hashSizeValue;
  }

  /**
   * Returns the stored array itself, not a copy; it is empty until a digest has been finished.
   */
  public byte[] getDigestValue() {
    return digestValue;
  }

  /** A hash takes any number of bytes at a time. */
  public int getBlockSize() {
    return 1;
  }

  public abstract void reset() throws CipherException;

  /**
   * Passes data through: the bytes are hashed and copied unchanged to output, and length is
   * returned. There is no reset, so successive blocks build up one digest until the final block.
   */
  public int transformBlock(byte[] data, int offset, int length,
          byte[] output, int outputOffset) throws CipherException {
    update(data, offset, length);
    System.arraycopy(data, offset, output, outputOffset, length);
    return length;
  }

  /**
   * Finishes the digest, which callers read through getDigestValue, and returns a copy of this
   * last chunk of input.
   */
  public byte[] transformFinalBlock(byte[] data, int offset, int length) throws CipherException {
    update(data, offset, length);
    digestValue = finishDigest();
    byte[] copy = new byte[length];
    System.arraycopy(data, offset, copy, 0, length);
    return copy;
  }

  protected abstract void update(byte[] buffer, int offset, int length)
          throws CipherException;

  protected abstract byte[] finishDigest() throws CipherException;

  public byte[] computeHash(byte[] buffer) throws CipherException {
    return computeHash(buffer, 0, buffer.length);
  }

  /**
   * Calls reset first, so any data fed through transformBlock is discarded. A clone is returned so
   * that callers cannot change digestValue.
   */
  public byte[] computeHash(byte[] data, int offset, int length)
          throws CipherException {
    reset();
    update(data, offset, length);
    digestValue = finishDigest();
    return (byte[]) digestValue.clone();
  }

  /**
   * Reads 32768-byte chunks until read returns 0 or -1; the stream is left open.
   */
  public byte[] computeHash(InputStream stream)
          throws CipherException, IOException {
    reset();
    byte[] buffer = new byte[32768];
    int count = 0;

    int read;
    while ((read = stream.read(buffer, 0, buffer.length)) > 0) {
      update(buffer, 0, read);
    }

    digestValue = finishDigest();
    return (byte[]) digestValue.clone();
  }
}
