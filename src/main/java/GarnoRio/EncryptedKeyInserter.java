/*
 * Passes XML events from a filter base class on to an XmlSink, splicing given text in as element
 * values at matching XPaths. insertEncryptedKeys stores the sink and two parallel lists, content
 * and xpaths, joins the XPaths into one expression for the base matcher, and then runs process().
 * During the run, onElement inserts the content entry whose index matches the current XPath.
 * onValue forwards every value to the sink and logs text tokens.
 */
package GarnoRio;

class EncryptedKeyInserter extends XmlFilterHandler {
  private XmlSink delegate;
  private ValueList content;
  private ValueList xpaths;
  /**
   * Collects the value text of type-3 tokens during one run; it is logged verbosely and cleared at
   * the end.
   */
  private ByteArrayBuffer outputLog = new ByteArrayBuffer();

  public EncryptedKeyInserter() {
    super(null, new Object());
  }

  public void insertEncryptedKeys(XmlSink sink, ValueList content, ValueList xpaths) {
    delegate = sink;
    this.content = content;
    this.xpaths = xpaths;

    // Joins the XPaths with commas; for example "/a/b" and "/c" become "/a/b,/c".
    ByteArrayBuffer xps = new ByteArrayBuffer();
    for (int x = 0; x < this.xpaths.size(); ++x) {
      if (xps.length() > 0)
        xps.append(",");
      xps.append(this.xpaths.getItem(x));
    }

    setXPath(xps.getText());

    setMode(2);
    // Cleared before processing so the verbose log shows only this run's output.
    outputLog.clear();

    logInfo(formatMessage("Starting to insert EncryptedKeys. XPaths: {0}.", xps.getText()));
    reportProgress(0, 0);

    process();

    reportProgress(100, 0);
    logInfo("EncryptedData generated.");

    isSkipping();
  }

  private void isSkipping() {
    logVerbose("Encrypted XML with encrypted keys:");
    logVerbose(outputLog.getText());
    outputLog.clear();
  }

  @Override
  protected void onElement(int hint, String prefix, String name, String namespace, String schema) {
    // Progress counts the byte length that Base64Codec3.getBytes gives for each element's prefix.
    reportBytesProcessed((long) Base64Codec3.getBytes(prefix).length, 0);
    super.onElement(hint, prefix, name, namespace, schema);

    // When "/" is among the XPaths, only the root case is handled: its content is inserted once
    // the root element starts (hint 2 at depth 1), and the other XPaths are not checked.
    if (xpaths.indexOf("/") != -1) {
      if (hint == 2) {
        if (getDepth() == 1) {
          String data = content.getItem(xpaths.indexOf("/"));
          logInfo(formatMessage("Inserting EncryptedKey at XPath \"/\", content: {0}.", data));
          onValue(0, data);
        }
      }
    }
    else if (hint == 2) {
      if (getPathMatcher().isMatched()) {
        // content and xpaths are parallel, so the entry at the index of the matched XPath supplies
        // the text.
        String data = content.getItem(xpaths.indexOf(getCurrentXPath()));
        logInfo(formatMessageWithArgs("Inserting EncryptedKey at XPath \"{0}\", content: {1}.", getCurrentXPath(), data));
        onValue(0, data);
      }
    }
  }

  @Override
  protected void endProcessing() {
    // The base finishes first and the sink is told afterwards, so the sink's end comes last.
    super.endProcessing();
    delegate.endProcessing();
  }

  @Override
  protected void onValue(int hint, String value) {
    if (getCurrentToken() != null && getCurrentToken().getType() == 3)
      outputLog.append(value);

    delegate.onValue(hint, value);
  }
}
