/*
 * Parses JSON pushed in one character at a time, driving a switch-based state machine held in
 * state, with the open containers kept on the nesting stack. Each token is gathered in tokenBuffer
 * and flushed by checkJdkSupported into start, end, characters and whitespace events on the
 * JsonEventHandler given to the constructor, if there is one. A top "json" node is always created.
 * When streaming is on, child JsonNodes are built too: root tracks the node being filled, and
 * charCount gives each node's offsets into the optional raw-input cache. selectPath, findNode and
 * the getters navigate that tree through current.
 */
package GarnoRio;

import java.util.StringTokenizer;
import java.util.Vector;

public class JsonStreamParser extends ExecutionConfig {
  /**
   * Number of characters fed since the last reset. It is bumped before processState, so a node
   * opened by a character counts that character in its start offset.
   */
  private int charCount = 0;
  /**
   * The values 2 and 3 are container types kept on nesting, not states.
   */
  private int state = 0;
  /**
   * Open container types, 2 for an object and 3 for an array. A closing bracket must pop the
   * matching type, and once the stack is empty the top-level value is complete.
   */
  private IntStack nesting = new IntStack();
  /**
   * Names of elements opened but not yet closed, kept only when not streaming; closeElement pops
   * it so end events pair with start events.
   */
  private Vector tagStack = new Vector();
  /**
   * Once the first container opens this is the "json" top node. While streaming it moves down to
   * each new node and back up as nodes close, so between characters it points at the node being
   * filled.
   */
  protected JsonNode root = null;
  /**
   * Node chosen by selectPath; relative paths and the node getters start from it.
   */
  protected JsonNode current = null;
  /**
   * Raw copy of every character fed, or null when caching is off; getCurrentContent slices it by
   * node offsets.
   */
  private TextBuffer cacheBuffer = null;
  /**
   * Text of the token being scanned, including buffered whitespace; each flush clears it.
   */
  private TextBuffer tokenBuffer = null;
  private boolean streaming = false;

  /**
   * Not changed anywhere in this class, so selectPath always records the node's own path.
   */
  private boolean useNodeNames = true;

  /**
   * Extra characters treated as whitespace. It is empty, so only the five standard whitespace
   * characters count.
   */
  private String delimiters = "";
  private String currentPath = "";
  /**
   * Last character processed, except that whitespace in states 1, 4, 5, 10 and 11 returns early
   * and leaves it unchanged.
   */
  private char lastChar = '\0';
  /**
   * Set when input opens with '(', so that one ')' is accepted after the top-level value.
   */
  private boolean jsonpWrapped = false;
  private int escapeCount = 0;
  private boolean decodeEscapes = false;
  private boolean allowTrailing = false;
  /**
   * When set, the brackets themselves become element names ("{", "[") in the event stream.
   */
  private boolean emitNames = false;
  private boolean collecting = false;
  private boolean ignoreCase = false;
  /**
   * Value text visible through getNodeText only during the characters callback in collecting mode.
   */
  private String pendingText = "";
  // collecting: the value event carries no text, the handler reads it with getNodeText()
  private static final String valueEvent = "";

  /**
   * Receives all events. It is null when the constructor's first argument is not a
   * JsonEventHandler, and events are then dropped.
   */
  private JsonEventHandler handler2 = null;

  public JsonStreamParser(Object o, Object config) {
    super(config);

    if (o instanceof JsonEventHandler)
      handler2 = (JsonEventHandler)o;

    // Runs last so the buffers exist before any feed.
    resetState();
  }

  /**
   * Clears parse progress and always installs a fresh cache buffer, so hasCache is true after
   * construction and after restart, whatever enableCache set earlier. currentPath is left alone;
   * restart clears it.
   */
  private void resetState() {
    lastChar = '\0';
    escapeCount = 0;
    charCount = 0;
    state = 0;
    jsonpWrapped = false;
    nesting.clear();
    tagStack.clear();
    cacheBuffer = new TextBuffer();
    tokenBuffer = new TextBuffer();
    root = null;
    current = null;
    setEncoding("utf-8");
  }

  public void restart() throws CodedException {
    resetState();
    currentPath = "";
    setLastException((Exception)null);
  }

  @Override
  protected String handleAttribute(Attribute attr) throws CodedException {
    if (attr.nameEquals("CacheContent")) {
      if (attr.isQuery()) {
        return ("" + hasCache());
      }
      else {
        enableCache(attr.getBooleanValue());
        return "";
      }
    }

    return super.handleAttribute(attr);
  }

  public boolean isStreaming() {
    return streaming;
  }

  public void setStreaming(boolean b) {
    streaming = b;
  }

  public void enableCache(boolean b) {
    // Turning caching on replaces any existing buffer with a new TextBuffer(65536), dropping text
    // cached so far.
    cacheBuffer = b ? new TextBuffer(65536) : null;
  }

  public boolean isDecodeEscapes() {
    return decodeEscapes;
  }

  public void setDecodeEscapes(boolean b) {
    decodeEscapes = b;
  }

  public boolean isAllowTrailing() {
    return allowTrailing;
  }

  public void setAllowTrailing(boolean b) {
    allowTrailing = b;
  }

  public boolean isEmitNames() {
    return emitNames;
  }

  public void setEmitNames(boolean b) {
    emitNames = b;
  }

  public boolean isIgnoreCase() {
    return ignoreCase;
  }

  public void setIgnoreCase(boolean b) {
    ignoreCase = b;
  }

  public boolean isCollecting() {
    return collecting;
  }

  public void setCollecting(boolean b) {
    collecting = b;
  }

  public boolean hasCache() {
    return cacheBuffer != null;
  }

  public Vector getChildren() {
    if (current == null)
      return new Vector();

    return current.getChildren();
  }

  /**
   * Returns the selected node's name, not its value text.
   */
  public String getCurrentText() {
    if (current == null)
      return "";

    return current.getName();
  }

  public String getParentName() {
    if (current == null || current.getParent() == null)
      return "";

    return current.getParent().getName();
  }

  /**
   * Unlike selectPath, this leaves current alone and returns false, rather than throwing, when no
   * tree exists.
   */
  public boolean exists(String s) {
    if (s == null || s.equals("") || s.equals("."))
      return false;

    if (root == null)
      return false;

    return findNode(s) != null;
  }

  public String getPath() {
    return currentPath;
  }

  /**
   * An empty path or "." passes without a check. Any other path must resolve, and a successful
   * check moves current as a side effect.
   */
  public void validateXPath(String s) throws CodedException {
    if (s == null || s.equals("") || s.equals("."))
      return;

    if (!selectPath(s))
      throw new CodedException(10233, "Invalid XPath.");
  }

  /**
   * Leaves current and currentPath unchanged when the path does not resolve.
   */
  public boolean selectPath(String s) {
    if (s == null || s.equals("") || s.equals("."))
      return false;

    if (root == null)
      throw new CodedException(10234, "DOM tree unavailable (set BuildDOM to true and reparse).");

    JsonNode n = findNode(s);
    if (n != null) {
      current = n;
      if (useNodeNames)
        currentPath = n.getPath();
      else
        currentPath = s;
    }

    return n != null;
  }

  /**
   * A leading '/' or no current node makes the path absolute from root; otherwise it is relative
   * to current. For "/a/b", a and b are matched from root, and for "b" from current. A path made
   * only of slashes yields root or current itself.
   */
  public JsonNode findNode(String s) {
    StringTokenizer st = new StringTokenizer(s, "/");
    boolean absolute = s.startsWith("/") || current == null;
    JsonNode n = absolute ? root : current;
    if (st.hasMoreTokens() && n != null)
      n = n.find(st, absolute, ignoreCase);

    return n;
  }

  public String getCurrentContent() {
    // Empty when nothing is selected or caching is off; otherwise the raw cached input between the
    // node's recorded offsets.
    return current == null || cacheBuffer == null ? "" : getCachedSubstring(current.start, current.end);
  }

  public String getCachedSubstring(int startPos, int endPos) {
    return cacheBuffer.substring(startPos, endPos);
  }

  public String getNodeText() {
    // With no selection, collecting mode exposes the value that emitValue is delivering; otherwise
    // the selected node's accumulated value text is returned.
    if (current == null)
      return collecting ? pendingText : "";

    return current.text.toString();
  }

  public void feed(String s) throws CodedException {
    // Characters are handled one by one and state carries over, so a document may be split across
    // feed calls at any point.
    int count = s.length();
    int x = 0;
    for (x = 0; x < count; ++x)
      processChar(s.charAt(x));
  }

  protected void processChar(char ch) throws CodedException {
    // Cached before counting and parsing, so cache positions and charCount stay aligned as
    // offsets.
    if (cacheBuffer != null)
      cacheBuffer.append(ch);

    ++charCount;

    processState(ch);
  }

  /**
   * Recursive calls re-run a character in state 11 after it ends a number, a literal or an empty
   * container. Whitespace branches return instead of breaking so that lastChar keeps the last
   * structural character, which lets "[ ]" and "{ }" count as empty.
   */
  private void processState(char ch) throws CodedException {
    switch (state) {
    case 0: // start of input
      // A leading byte-order mark U+FEFF is skipped and the parser stays in state 0.
      if (ch == 0xFEFF)
        break;
      state = 1;
      // A leading '(' marks a JSONP-style wrapper; the container must follow it.
      if (ch == '(') {
        jsonpWrapped = true;
        break;
      }
      // FALL THROUGH

    case 1: // expecting the top-level '{' or '['
      if (isWhitespace(ch)) {
        bufferChar(ch);
        return;
      }

      // Flushes buffered whitespace as one whitespace event before the structural character is
      // handled.
      checkJdkSupported(1);

      switch (ch) {
      case '[':
        openContainer(true, 3);
        break;

      case '{':
        openContainer(true, 2);
        break;

      default:
        throw new CodedException(10232, "Invalid JSON markup.");
      }

      break;

    case 4: // inside an object, expecting a member name or '}'
      // Reset here and in state 5 so an escape never carries into a new token.
      escapeCount = 0;

      if (isWhitespace(ch)) {
        bufferChar(ch);
        return;
      }

      checkJdkSupported(1);

      if (ch == '}') {
        // A '}' here closes an object with no members, as in "{}". State 11 pops and checks
        // nesting and, seeing lastChar '{', leaves the closing to the code below.
        state = 11;
        processState(ch);

        if (emitNames) {
          closeElement("}");
          if (streaming)
            closeNode();
          else {
            // With "{" popped, the top is the enclosing member name, "json" or "["; only a name or
            // "json" has an element left to close.
            String tag = (String)tagStack.elementAt(tagStack.size() - 1);
            if (tag.equals("["))
              break;
            closeElement(tag);
          }
        }
        else
          closeNode();

        break;
      }

      if (ch == '"') {
        // The opening quote of a name is not buffered, so the name text is exactly what lies
        // between the quotes, escapes still raw.
        state = 6;
        break;
      }
      throw new CodedException(10232, "Invalid JSON markup.");

    case 5: // expecting a value
      escapeCount = 0;

      if (isWhitespace(ch)) {
        bufferChar(ch);
        return;
      }

      checkJdkSupported(1);

      if (ch == '"') {
        bufferChar(ch);
        state = 7;
      }
      else if (isNumberChar(ch)) {
        bufferChar(ch);
        state = 8;
      }
      else if (ch == '{')
        openContainer(true, 2);
      else if (ch == '[')
        openContainer(true, 3);
      else if (ch == ']') {
        state = 11;
        processState(ch);
      }
      else {
        bufferChar(ch);
        state = 9;
      }

      break;

    case 6: // inside a quoted member name
      if (escapeCount == 0) {
        if (ch == '\\') {
          bufferChar(ch);
          escapeCount = 1;
        }
        else if (ch == '"') {
          // Names the node currently in root with the decoded text, then opens an element under
          // the raw, undecoded name.
          if (root != null)
            root.setName(unescapeJson(tokenBuffer.toString()));
          checkJdkSupported(2);
          state = 10;
        }
        else
          bufferChar(ch);
      }
      else {
        bufferChar(ch);
        --escapeCount;
        if (ch == 'u')
          escapeCount = 4;
      }

      break;

    case 7: // inside a quoted string value
      // Unlike names, string values keep both quotes in the buffer; unescapeJson strips them only
      // when decodeEscapes is on.
      bufferChar(ch);

      if (escapeCount == 0) {
        if (ch == '\\')
          escapeCount = 1;
        else if (ch == '"') {
          checkJdkSupported(0);

          // In non-streaming emitNames mode, a value directly inside an array has no member
          // element. closeElement("") then sends an empty-named end without popping, because the
          // top is "[".
          if (emitNames && !streaming && ((String)tagStack.elementAt(tagStack.size() - 1)).equals("["))
            closeElement("");
          else
            closeNode();

          state = 11;
        }
      }
      else {
        --escapeCount;
        if (ch == 'u')
          escapeCount = 4;
      }

      break;

    case 8: // inside a number
      // A number ends at whitespace or a delimiter. That character is not part of it and is re-run
      // in state 11.
      if (isWhitespace(ch) || isDelimiter(ch)) {
        checkJdkSupported(0);

        if (emitNames && !streaming && ((String)tagStack.elementAt(tagStack.size() - 1)).equals("["))
          closeElement("");
        else
          closeNode();

        state = 11;
        processState(ch);
      }
      else {
        if (isNumberChar(ch)) {
          bufferChar(ch);
          break;
        }
        throw new CodedException(10232, "Invalid JSON markup.");
      }

      break;

    case 9: // inside a true/false/null literal
      if (isWhitespace(ch) || isDelimiter(ch)) {
        String s = tokenBuffer.toString();
        // Literals match case-insensitively, so TRUE or Null pass. For "nul," the buffer "nul"
        // fails and an exception is raised.
        if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false") || s.equalsIgnoreCase("null")) {
          checkJdkSupported(0);

          if (emitNames && !streaming && ((String)tagStack.elementAt(tagStack.size() - 1)).equals("["))
            closeElement("");
          else
            closeNode();

          state = 11;
          processState(ch);

          break;
        }

        throw new CodedException(10232, "Invalid JSON markup.");
      }
      // At most five characters, the length of "false", are gathered, and a sixth throws. Other
      // wrong words such as "truex" fail when their delimiter arrives.
      if (tokenBuffer.length() < 5) {
        bufferChar(ch);
        break;
      }
      throw new CodedException(10232, "Invalid JSON markup.");

    case 10: // after a member name, expecting ':'
      if (isWhitespace(ch)) {
        bufferChar(ch);
        return;
      }

      checkJdkSupported(1);

      if (ch == ':')
        state = 5;
      else
        throw new CodedException(10232, "Invalid JSON markup.");

      break;

    case 11: // after a value, expecting ',' or a closing bracket
      if (isWhitespace(ch)) {
        bufferChar(ch);
        return;
      }

      checkJdkSupported(1);

      switch (ch) {
      case ',':
        // A comma continues the current container without pushing. peek gives 2 or 3, sending the
        // parser to state 4 for the next member or to state 5 for the next item; in streaming mode
        // a fresh node is opened for it.
        openContainer(false, nesting.peek());
        break;

      case '}':
        if (nesting.pop() != 2)
          throw new CodedException(10232, "Invalid JSON markup.");

        // For an empty object the closing is done back in state 4, so here only the streaming root
        // moves to its parent.
        if (lastChar == '{') {
          if (streaming)
            root = root.getParent();
        }
        else {
          if (emitNames) {
            closeElement("}");
            if (streaming) {
              closeNode();
            }
            else {
              // Closes the enclosing member or "json" element unless the object was an array item.
              String s = (String)tagStack.elementAt(tagStack.size() - 1);
              if (s.equals("json"))
                closeElement(s);
              else if (!s.equals("["))
                closeElement(s);
            }
          }
          else {
            closeNode();
          }
        }

        // Closing the outermost container moves to state 13. After that only whitespace, or one
        // JSONP ')', is accepted unless allowTrailing is set.
        if (nesting.size() == 0)
          state = 13;

        break;

      case ']':
        if (nesting.pop() != 3)
          throw new CodedException(10232, "Invalid JSON markup.");

        // For "[]", without emitNames an empty-named end is sent for the item element that
        // openContainer opened. In streaming mode root also steps up past the item node.
        if (lastChar == '[') {
          if (!emitNames)
            closeElement("");

          if (streaming)
            root = root.getParent();
        }

        if (emitNames) {
          closeElement("]");
          if (streaming) {
            closeNode();
          }
          else {
            String s = (String)tagStack.elementAt(tagStack.size() - 1);
            if (!s.equals("["))
              closeElement(s);
          }
        }
        else
          closeNode();

        if (nesting.size() == 0)
          state = 13;

        break;

      default:
        throw new CodedException(10232, "Invalid JSON markup.");
      }

      lastChar = ch;

      return;

    case 13: // after the top-level value
      // Only one ')' is accepted, and only when the input opened with '('.
      if (jsonpWrapped && ch == ')')
        jsonpWrapped = false;
      else if (!allowTrailing && !isWhitespace(ch))
        throw new CodedException(10232, "Invalid JSON markup.");

      break;
    }

    lastChar = ch;
  }

  private String unescapeJson(String escaped) {
    if (escaped == null || escaped.length() == 0 || !decodeEscapes)
      return escaped;

    TextBuffer sb = new TextBuffer();
    for (int x = 0; x < escaped.length(); ++x) {
      char ch = escaped.charAt(x);
      if (ch == '\\' && x < escaped.length() - 1) {
        char next = escaped.charAt(++x);
        switch (next) {
        case '"':
        case '\\':
        case '/':
          sb.append(next);
          break;
        case 'f':
          sb.append('\f');
          break;
        case 'n':
          sb.append('\n');
          break;
        case 'r':
          sb.append('\r');
          break;
        case 't':
          sb.append('\t');
          break;
        case 'b':
          sb.append('\b');
          break;
        case 'u':
          if (x < escaped.length() - 4) {
            byte[] bytes = new byte[2];
            bytes[0] = (byte)(Integer.parseInt(escaped.substring(x + 1, x + 3), 16) & 0xFF);
            bytes[1] = (byte)(Integer.parseInt(escaped.substring(x + 3, x + 5), 16) & 0xFF);
            int h1 = (bytes[0] & 0xFF) << 8;
            int h2 = bytes[1] & 0xFF;
            sb.append((char)(h1 | h2));
            x += 4;
            break;
          }
          // fall through
        default:
          sb.append('\\');
          sb.append(next);
        }
      }
      else if (ch != '"' || (x != 0 && x != escaped.length() - 1))
        sb.append(ch);
    }

    return sb.toString();
  }

  // type 2 opens an object, any other type an array
  private void openContainer(boolean b, int type) {
    // b is true for a new bracket, which pushes its type. A comma passes false to begin the next
    // member or item in the same container.
    if (b)
      nesting.push(type);
    // The first container also creates the top "json" node and element, so the document's events
    // are wrapped in one "json" element.
    if (root == null) {
      root = new JsonNode(root, "json", charCount);
      openElement("json");
    }
    if (type == 2) {
      // For an object, streaming creates an unnamed node that the following member name will name,
      // and state 4 then expects that name.
      if (streaming)
        root = new JsonNode(root, charCount);

      if (emitNames && b)
        openElement("{");
      state = 4;
    }
    else {
      if (streaming)
        root = new JsonNode(root, "", charCount);
      // Without emitNames, each array item gets its own empty-named element, opened here at '['
      // and at each comma. With emitNames only '[' itself is emitted.
      if (emitNames) {
        if (b)
          openElement("[");
      }
      else {
        openElement("");
      }
      state = 5;
    }
  }

  private void closeNode() {
    // Uses the name of the node in root for the end event, or "" when no node exists yet.
    closeNodeNamed(root == null ? "" : root.getName());
  }

  private void closeNodeNamed(String name) {
    closeElement(name);
    // In streaming mode a node records its end offset and is attached to its parent only when it
    // closes, and root then steps up. A node with no parent stays as root.
    if (streaming) {
      root.end = charCount;
      if (root.getParent() != null) {
        root.getParent().addChild(root);
        root = root.getParent();
      }
    }
  }

  private void bufferChar(char ch) {
    tokenBuffer.append(ch);
  }

  // 0: value text, 1: whitespace, 2: member name
  private void checkJdkSupported(int type) {
    // Every type clears tokenBuffer afterwards, so buffered whitespace never leaks into the next
    // token. Value text is decoded and also appended to the node in root, which builds up that
    // node's text.
    switch (type) {
    case 0:
      if (tokenBuffer.length() > 0) {
        String value = unescapeJson(tokenBuffer.toString());
        emitValue(value);
        if (root != null)
          root.text.append(value);
      }
      break;
    case 1:
      if (tokenBuffer.length() > 0)
        emitText(tokenBuffer.toString());
      break;
    case 2:
      openElement(tokenBuffer.toString());
      break;
    }
    tokenBuffer.clear();
  }

  private boolean isWhitespace(char ch) {
    return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' || delimiters.indexOf(ch) != -1;
  }

  private boolean isNumberChar(char ch) {
    // Accepts digits, signs, '.', 'e' and 'E' in any order; the text is passed on exactly as
    // scanned.
    return ch >= '0' && ch <= '9' || ch == '-' || ch == '+' || ch == '.' || ch == 'e' || ch == 'E';
  }

  private boolean isDelimiter(char ch) {
    return ch == ',' || ch == '}' || ch == ']';
  }

  private void openElement(String name) {
    if (!streaming)
      tagStack.add(name);

    emitStart(name);
  }

  private void closeElement(String name) {
    // With emitNames, the stack is popped only when the top matches: the same name, "]" over "[",
    // or "}" over "{" or over any tag other than "[". Without emitNames the top is always popped
    // and its name replaces the given one, so each end mirrors its start. Streaming skips the
    // stack and emits the given name.
    if (!streaming && tagStack.size() > 0) {
      if (emitNames) {
        String tag = (String)tagStack.elementAt(tagStack.size() - 1);
        if (tag.equals(name) || (name.equals("]") && tag.equals("["))
            || (name.equals("}") && (tag.equals("{") || !tag.equals("["))))
          tagStack.removeElementAt(tagStack.size() - 1);
      }
      else {
        name = (String)tagStack.elementAt(tagStack.size() - 1);
        tagStack.removeElementAt(tagStack.size() - 1);
      }
    }

    emitEnd(name);
  }

  public void emitValue(String value) {
    // In collecting mode the handler gets the empty valueEvent and reads the real text through
    // getNodeText during the callback; pendingText is cleared afterwards.
    if (handler2 != null) {
      if (collecting) {
        pendingText = value;
        handler2.characters(valueEvent);
        pendingText = "";
      }
      else
        handler2.characters(value);
    }
  }

  public void emitEnd(String name) {
    if (handler2 != null)
      handler2.endElement(name);
  }

  @Override
  public void emitError(int code, String message) {
    if (handler2 != null)
      handler2.error(code, message);
  }

  public void emitText(String text) {
    if (handler2 != null)
      handler2.whitespace(text);
  }

  public void emitStart(String name) {
    if (handler2 != null)
      handler2.startElement(name);
  }
}
