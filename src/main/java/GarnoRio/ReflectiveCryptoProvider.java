/*
 * Adapts a provider object loaded by class name to CryptoProvider, calling its factory methods by
 * reflection. Each create method calls the provider's public get method of the same kind with the
 * algorithm name and casts the result. The loaded class must therefore expose those methods taking
 * one String.
 */
package GarnoRio;

class ReflectiveCryptoProvider extends CryptoProvider {
  private String className = "";
  private Object provider = null;

  /**
   * Finds the method by the exact runtime classes of the arguments, so a parameter declared as a
   * supertype such as Object does not match. Any failure is reported as a missing method,
   * including a null argument or an exception thrown by the method itself.
   */
  private static Object invokeMethod(Object target, String methodName, Object[] args) throws CipherException {
    try {
      Class cls = target.getClass();
      Class[] types = new Class[0];
      if (args != null) {
        types = new Class[args.length];
        for(int x = 0; x < types.length; ++x)
          types[x] = args[x].getClass();
      }
      java.lang.reflect.Method method = cls.getMethod(methodName, types);
      return method.invoke(target, args);
    }
    catch (Exception e) {
      throw new CipherException("Could not call method \"" + methodName + "\": method does not exist.");
    }
  }

  /**
   * Wraps that failure again, adding the kind of object and the algorithm name.
   */
  private static Object invokeFactory(Object target, String factory, String algorithmName, String typeName) 
      throws CipherException {
    try {
      return invokeMethod(target, factory, new Object[] { algorithmName });
    }
    catch (Exception e) {
      throw new CipherException("Could not create instance of " + typeName + " \"" + algorithmName + "\": " 
          + CodedException.describe(e));
    }
  }

  public ReflectiveCryptoProvider(String className) throws Exception {
    // Class.forName and instance failures propagate from the constructor; className is stored only
    // after both succeed.
    provider = createInstance(Class.forName(className));
    this.className = className;
  }

  @Override
  public String getClassName() {
    return className;
  }

  @Override
  public AsymmetricAlgorithm createAsymmetricAlgorithm(String algorithmName) throws CipherException {
    // The cast is outside the try, so a provider returning the wrong type fails with a
    // ClassCastException rather than a CipherException.
    return (AsymmetricAlgorithm)invokeFactory(provider, "getAsymmetricAlgorithm", algorithmName, "asymmetric algorithm");
  }

  @Override
  public HashAlgorithm createHashAlgorithm(String algorithmName) throws CipherException {
    return (HashAlgorithm)invokeFactory(provider, "getHashAlgorithm", algorithmName, "hash algorithm");
  }

  @Override
  public KeyedHashAlgorithm createKeyedHashAlgorithm(String algorithmName) throws CipherException {
    return (KeyedHashAlgorithm)invokeFactory(provider, "getKeyedHashAlgorithm", algorithmName, "keyed hash algorithm");
  }

  @Override
  public ByteSink2 createRandomNumberGenerator(String algorithmName) throws CipherException {
    return (ByteSink2)invokeFactory(provider, "getRandomNumberGenerator", algorithmName, "random number generator");
  }

  @Override
  public SymmetricAlgorithm createSymmetricAlgorithm(String algorithmName) throws CipherException {
    return (SymmetricAlgorithm)invokeFactory(provider, "getSymmetricAlgorithm", algorithmName, "symmetric algorithm"); 
  }
}
