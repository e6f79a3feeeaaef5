/*
 * Streams XML through a filter, copying it to a TextSink, and inserts a signature at the first
 * start element that matches an XPath. On that match it wraps the configured signature element in
 * the in-scope namespace declarations, signs it with XmlSigner, stores the signed text in settings
 * and refreshes them, then writes the signature element's value. appendSignature sets the sink and
 * settings, runs the whole parse, and fails if no element matched.
 */
package GarnoRio;

class SignatureAppender extends XmlFilterHandler {
  private TextSink      sink         = null;
  private Settings settings     = null;
  private ByteArrayBuffer xpath        = new ByteArrayBuffer();
  private Certificate2 keyInfo     = null;
  private ToggleFlag canonicalizer = new ToggleFlag();
  private boolean       appended     = false;
  private int           insertMode        = 0;
  private boolean       inclusive   = false;
  private boolean       secure = true;

  public SignatureAppender() {
    super(null, new Object());

    canonicalizer.clear();

    insertMode = 0;
  }

  public void appendSignature(TextSink sink_a,
      String xpath_a,
      int insertMode_a,
      boolean inclusive_a,
      boolean secure_a,
      Settings settings_a,
      Certificate2 keyInfo_a,
      ToggleFlag canonicalizer_a) {
    sink = sink_a;
    keyInfo = keyInfo_a;
    settings = settings_a;
    appended = false;
    insertMode = insertMode_a;
    inclusive = inclusive_a;
    secure = secure_a;

    // Copies the state and mask of the given flag into this object's own instance.
    canonicalizer.setState(canonicalizer_a.getState(), canonicalizer_a.getMask());

    setMatchers(xpath_a);

    setMatchMode(2);

    xpath.setText(xpath_a);

    logInfo("Starting to append " + "Signature" + " XML element.");
    logDebug(formatMessage("XPath: {0}", xpath_a));

    updateProgress(0, 0);

    process();

    updateProgress(100, 0);

    logInfo("Append of " + "Signature" + " XML element done.");

    // No matching element was seen during process, so the XPath is reported as invalid.
    if (appended == false)
      throw new CryptoException2(608, "Invalid SignatureXPath value.");
  }

  @Override
  protected void startElement(int type_a, String name_a, String prefix_a, String uri_a, String localName_a) {
    // Each start element reports the byte length of its name to updateProgress.
    updateProgress(Base64Codec3.getBytes(name_a).length, 0);

    if (appended == false) {
      // An empty XPath or "/" targets the type-2 element seen at context count one, and insertMode
      // is not consulted on that path.
      if (xpath.length() == 0 || xpath.textEquals("/")) {
        if (type_a == 2 && getContextCount() == 1) {
          appended = true;

          logDebug("XPath found, appending signature element.");

          isSkipping();

          logDebug(formatMessage("Signature element: {0}", settings.signatureElement.getValue()));

          writeText(0, settings.signatureElement.getValue());
        }
      }
      else if (type_a == 2 && currentContext().isMatched()) {
        // Set before signing, so later matches pass through unchanged.
        appended = true;

        logDebug("XPath found, appending signature element.");

        isSkipping();

        logDebug(formatMessage("Signature element: {0}", settings.signatureElement.getValue()));

        // Mode 0 writes the signature before the matched start tag, mode 1 right after it.
        if (insertMode == 0) {
          writeText(0, settings.signatureElement.getValue());

          super.startElement(type_a, name_a, prefix_a, uri_a, localName_a);
        }
        else if (insertMode == 1) {
          super.startElement(type_a, name_a, prefix_a, uri_a, localName_a);

          writeText(0, settings.signatureElement.getValue());
        }

        return;
      }
    }

    super.startElement(type_a, name_a, prefix_a, uri_a, localName_a);
  }

  private void isSkipping() {
    ValueList ns_types = new ValueList();
    ByteArrayBuffer doc = new ByteArrayBuffer();
    FilterContext filter_ctx = currentContext();

    // Progress is reported as 40 before signing and 80 after; appendSignature reports 0 and 100
    // around the parse.
    updateProgress(40, 0);

    addNamespaces(ns_types);

    filter_ctx.collectNamespaces(ns_types);

    // Wrap the signature in a dummy element carrying the collected declarations.
    if (ns_types.size() > 0) {
      doc.append("<doc ");

      for (int i = 0; i < ns_types.size(); ++i) {
        String ns = ns_types.getItem(i);

        doc.append(formatPair("{0}=\"{1}\" ", ns, lookupNamespace(ns, true)));
      }

      doc.append(">");

      doc.append(settings.signatureElement.getValue());

      doc.append("</doc>");
    }
    else
      doc.append(settings.signatureElement.getValue());

    ByteArrayBuffer body = new ByteArrayBuffer();
    XmlSigner exc_c = new XmlSigner();
    ParserContext context = getParserContext();
    boolean strict_xml = false;

    // Strict parsing is switched off for the signing call, and the previous setting is restored
    // afterwards.
    if (context != null) {
      strict_xml = context.isStrict();
      context.setStrict(false);
    }

    exc_c.setParserContext(context);

    exc_c.sign(doc.getText(), settings.signatureMethod.getValue(), inclusive, secure, settings.digestMethod.getValue(), keyInfo, canonicalizer, body);

    // The signed output goes into settings, and refresh runs before the caller reads
    // signatureElement to write it.
    settings.signedXml.setValue(body.getText());

    settings.refresh();

    updateProgress(80, 0);

    if (context != null)
      context.setStrict(strict_xml);
    }

  @Override
  protected void flushAll() {
    super.flushAll();

    sink.flushAll();
  }

  /**
   * All output, including the inserted signature, goes to the sink set by appendSignature.
   */
  @Override
  protected void writeText(int col_a, String text_a) {
    sink.writeText(col_a, text_a);
  }
}
