/*
 * Encrypts and decrypts XML for one context. Encrypt reads the whole input into a buffer. An
 * encryptor then fills the key and data node lists, and a writer emits the result from those
 * lists. Decrypt parses the current XML text for encrypted data and key nodes, loads each into an
 * element object, and hands them to a decryptor with the stored key bytes and primary certificate.
 * Both operations publish the XML text as output and clear it, even when they fail. Callback
 * events go to the first constructor argument when it implements the listener interface, and reset
 * empties every list and buffer.
 */
package GarnoRio;

import java.util.Vector;

public class EncryptionContext extends XmlSecurityBase implements CryptoEventListener {
  /**
   * During decrypt the parser fills these two lists with the EncryptedData nodes and the encrypted
   * key nodes it finds; reset clears them.
   */
  private ValueList encryptedDataNodes = new ValueList();
  private ValueList encryptedKeyNodes = new ValueList();
  /**
   * Holds the key bytes exposed by getKeyBytes and setKeyBytes; the same object is passed to both
   * the encryptor and the decryptor.
   */
  private ToggleFlag keyFlag = new ToggleFlag();
  private ByteArrayBuffer keyName = new ByteArrayBuffer();
  private ByteArrayBuffer encryptedKeyXPath = new ByteArrayBuffer();
  /**
   * The encryptor fills or reads these two lists, and the writer then receives them, so
   * encryptKeyData must run before encryptKeyNodes.
   */
  private ValueList dataNodesBuffer = new ValueList();
  private ValueList keyNodesBuffer = new ValueList();
  /**
   * Holds the input text read at the start of encrypt; both the encryptor and the writer take
   * their XML from it, and encrypt's finally block clears it.
   */
  private ByteArrayBuffer encryptedOutput = new ByteArrayBuffer();
  private ByteArrayBuffer algorithmName = new ByteArrayBuffer();
  private boolean useOaep;
  private boolean decryptedFlag;
  /**
   * Decrypt uses only the primary certificate and encrypt uses only the secondary; reset nulls
   * only the primary.
   */
  private Certificate2 encryptionKeyPrimary;
  private Certificate2 encryptionKeySecondary;
  private Vector dataElements = new Vector();
  private Vector encryptedKeys = new Vector();
  /**
   * Each EncryptedData node yields one loaded element in decryptedKeyElements, and each key node
   * one in decryptedDataElements.
   */
  private Vector decryptedKeyElements = new Vector();
  private Vector decryptedDataElements = new Vector();
  /**
   * Stays null when the first constructor argument does not implement the listener, and events are
   * then dropped.
   */
  private CryptoEventListener listener = null;

  public EncryptionContext(Object obj, Object obj2) {
    super(obj, obj2);
    try {
      // A failed cast is ignored, so the context still works without a listener.
      listener = ((CryptoEventListener)obj);
    }
    catch (ClassCastException e) {}
    try {
      useOaep = false;
      decryptedFlag = false;

      // Any exception from reset is ignored, so construction does not fail because of it.
      reset();
    }
    catch (CryptoException2 ignored) {}
  }

  @Override
  public void onError(int code, String message) {
    // Each callback is forwarded unchanged when a listener exists; otherwise it is silently
    // discarded.
    if (listener != null) {
      listener.onError(code, message);
    }
  }

  @Override
  public void onWarning(String field, int type, String value) {
    if (listener != null) {
      listener.onWarning(field, type, value);
    }
  }

  @Override
  public void onStatus(String message) {
    if (listener != null) {
      listener.onStatus(message);
    }
  }

  @Override
  public void onProgress(long total, int current, int percent, boolean[] cancel) {
    if (listener != null) {
      listener.onProgress(total, current, percent, cancel);
    }
  }

  public Certificate2 getEncryptionKeySecondary() {
    return encryptionKeySecondary;
  }

  public void setEncryptionKeySecondary(Certificate2 key) {
    encryptionKeySecondary = key;
  }

  public Certificate2 getEncryptionKeyPrimary() {
    return encryptionKeyPrimary;
  }

  public void setEncryptionKeyPrimary(Certificate2 key) {
    encryptionKeyPrimary = key;
  }

  public byte[] getKeyBytes() {
    return keyFlag.getBytes();
  }

  public Vector getEncryptedKeys() {
    return encryptedKeys;
  }

  public void setKeyBytes(byte[] b) {
    keyFlag.setBytes(b);
  }

  @Override
  public String getAlgorithmName() {
    return algorithmName.getValue();
  }

  @Override
  public void setAlgorithmName(String str) {
    algorithmName.setValue(str);
  }

  @Override
  public void setUseOaep(boolean oaep) {
    useOaep = oaep;
  }

  @Override
  public boolean getUseOaep() {
    return useOaep;
  }

  @Override
  public void setKeyName(String str) {
    keyName.setValue(str);
  }

  @Override
  public String getKeyName() {
    return keyName.getValue();
  }

  @Override
  public void setEncryptedKeyXPath(String xpath) {
    encryptedKeyXPath.setValue(xpath);
  }

  @Override
  public String getEncryptedKeyXPath() {
    return encryptedKeyXPath.getValue();
  }

  public void encrypt() throws CryptoException2 {
    logMessage("Starting to encrypt XML.");
    beginOperation();

    try {
      // The whole input is read first because both later steps take their XML text from
      // encryptedOutput.
      readInput(encryptedOutput);
      fireProgress(0, 100, 0, 0);
      encryptKeyData();
      // Must follow encryptKeyData, because it writes from the node lists that the encryptor
      // handled.
      encryptKeyNodes();
      fireProgress(0, 100, 100, 0);
    }
    finally {
      logMessage("Finished encrypting XML.");
      // Runs on failure too, so output always receives the current XML text and the working text
      // and buffer are emptied before the next call.
      setOutput(getXmlText());
      setXmlText("");
      encryptedOutput.clear();
    }
  }

  public void decrypt() throws CryptoException2 {
    logMessage("Starting to decrypt XML.");
    beginOperation();
    try {
      // Input is read only when a source is set or pending; otherwise the XML text already held is
      // decrypted as it is.
      if ((inputSource != null) || (inputPending)) {
        ByteArrayBuffer inputBuffer = new ByteArrayBuffer();
        readInput(inputBuffer);
        setXmlText(inputBuffer.getValue());
      }

      fireProgress(0, 100, 0, 0);
      // Parsing must come first because it fills the element vectors that decryptKeyNodes hands to
      // the decryptor.
      readEncryptedData();
      decryptKeyNodes();
      fireProgress(0, 100, 100, 0);
    }
    finally {
      logMessage("Finished decrypting XML.");
      setOutput(getXmlText());
      setXmlText("");
    }
  }

  @Override
  public void reset() throws CryptoException2 {
    super.reset();

    // Any null field is re-created, so reset still works if it runs before the field initializers
    // have assigned them, such as from a superclass constructor.
    if (encryptedKeyNodes == null) {
      encryptedKeyNodes = new ValueList();
    }
    if (encryptedDataNodes == null) {
      encryptedDataNodes = new ValueList();
    }
    if (encryptedKeys == null) {
      encryptedKeys = new Vector();
    }
    if (decryptedKeyElements == null) {
      decryptedKeyElements = new Vector();
    }
    if (decryptedDataElements == null) {
      decryptedDataElements = new Vector();
    }
    if (dataElements == null) {
      dataElements = new Vector();
    }

    if (keyFlag == null) {
      keyFlag = new ToggleFlag();
    }
    if (keyName == null) {
      keyName = new ByteArrayBuffer();
    }

    if (dataNodesBuffer == null) {
      dataNodesBuffer = new ValueList();
    }
    if (keyNodesBuffer == null) {
      keyNodesBuffer = new ValueList();
    }

    if (encryptedKeyXPath == null) {
      encryptedKeyXPath = new ByteArrayBuffer();
    }
    if (encryptedOutput == null) {
      encryptedOutput = new ByteArrayBuffer();
    }
    if (algorithmName == null) {
      algorithmName = new ByteArrayBuffer();
    }

    // Only the primary certificate is dropped; the secondary certificate, useOaep and
    // decryptedFlag keep their values.
    encryptionKeyPrimary = null;
    algorithmName.setValue("3DES");

    encryptedKeyNodes.clear();
    encryptedDataNodes.clear();
    dataNodesBuffer.clear();
    keyNodesBuffer.clear();
    dataElements.clear();
    encryptedKeys.clear();
    decryptedKeyElements.clear();
    decryptedDataElements.clear();
    keyFlag.clear();
    keyName.clear();
    encryptedKeyXPath.clear();

    encryptedOutput.clear();

    setState(2);
  }

  private void readEncryptedData() {
    EncryptedXmlParser parser = new EncryptedXmlParser();
    setProgressFrom(5);
    setProgressTo(20);
    parser.setSettings(getSettings());
    parser.setEventSink((EventSink) this);
    parser.findEncryptedNodes(encryptedDataNodes, encryptedKeyNodes);
    // At least one EncryptedData node is required, and a missing one raises error 609; key nodes
    // are optional.
    if (encryptedDataNodes.size() == 0) {
      throw new CryptoException2(609, "Required element \"<EncryptedData>\" is missing.");
    }

    decryptedKeyElements.clear();
    decryptedDataElements.clear();

    setProgressFrom(25);
    setProgressTo(40);

    for (int i = 0; i < encryptedDataNodes.size(); i++) {
      EncryptedElement element = new EncryptedElement();
      decryptedKeyElements.add(element);
      // The re-fetch returns the element that was just appended.
      element = (EncryptedElement)decryptedKeyElements.get(decryptedKeyElements.size() - 1);
      // The 15 progress steps match the 25 to 40 range; with 4 nodes, node 0 reports 0 then 3 and
      // node 3 reports 11 then 15, by integer division.
      int j = i * 15 / encryptedDataNodes.size();
      int k = (i + 1) * 15 / encryptedDataNodes.size();
      reportProgress(j, 0);
      // The flag passed to load is false for data nodes and true for key nodes.
      element.load(encryptedDataNodes.get(i), false);
      reportProgress(k, 0);
    }

    setProgressFrom(45);
    setProgressTo(55);

    // With no key nodes this loop does not run, so its division by the list size never sees zero.
    for (int i = 0; i < encryptedKeyNodes.size(); i++) {
      EncryptedElement element = new EncryptedElement();
      decryptedDataElements.add(element);
      element = (EncryptedElement)decryptedDataElements.get(decryptedDataElements.size() - 1);
      int j = i * 10 / encryptedKeyNodes.size();
      int k = (i + 1) * 10 / encryptedKeyNodes.size();
      reportProgress(j, 0);
      element.load(encryptedKeyNodes.get(i), true);
      reportProgress(k, 0);
    }
  }

  private void encryptKeyData() {
    XmlEncryptor encryptor = new XmlEncryptor();
    setStageFrom(5);
    setStageTo(70);
    encryptor.setSettings(getSettings());
    encryptor.setEventSink((EventSink) this);
    encryptor.setInputXml(encryptedOutput.getValue());
    // The encryptor receives this context, the key vector, the key bytes, the secondary
    // certificate and both node lists.
    encryptor.encrypt(this, encryptedKeys, keyFlag, encryptionKeySecondary, keyNodesBuffer, dataNodesBuffer);
  }

  private void encryptKeyNodes() {
    EncryptedXmlWriter writer = new EncryptedXmlWriter();
    setStageFrom(75);
    setStageTo(95);
    // The final phase is marked before the last step of each operation.
    setFinalPhase(true);
    writer.setSettings(getSettings());
    writer.setInputXml(encryptedOutput.getValue());
    writer.write(this, keyNodesBuffer, dataNodesBuffer);
  }

  private void decryptKeyNodes() {
    XmlDecryptor decryptor = new XmlDecryptor();
    setProgressFrom(60);
    setProgressTo(95);
    setFinalPhase(true);
    decryptor.setSettings(getSettings());
    decryptor.setEventSink((EventSink) this);
    decryptor.decrypt(this, decryptedKeyElements, decryptedDataElements, keyFlag, encryptionKeyPrimary);
  }

  @Override
  protected String getPropertyValue(PropertyRequest request)
          throws CryptoException2 {
    // Each known name is either read or written, and a write falls through to return an empty
    // string.
    if (request.isNamed("KeyName")) {
      if (request.isGet()) {
        return getKeyName();
      }
      setKeyName(request.getStringValue());
    }
    else if (request.isNamed("UseOAEP")) {
      if (request.isGet()) {
        // Yields "true" or "false".
        return "" + getUseOaep();
      }
      setUseOaep(request.getBooleanValue());
    }
    else if (request.isNamed("EncryptedKeyXPath")) {
      if (request.isGet()) {
        return encryptedKeyXPath.getValue();
      }
      encryptedKeyXPath.setValue(request.getStringValue());
    }
    else {
      // Any other property name is handled by the base class.
      return super.getPropertyValue(request);
    }

    return "";
  }
}
