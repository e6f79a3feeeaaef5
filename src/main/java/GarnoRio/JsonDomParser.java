package GarnoRio;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Streaming JSON-to-event parser and DOM builder.
 */
public class JsonDomParser extends OpmlParserBase {

   private int charCount = 0;
   private int state = 0;
   private IntStack scopeStack = new IntStack();
   private Vector nameStack = new Vector();

   protected JsonNode root = null;
   protected JsonNode current = null;
   private TextBuffer sourceText = null;
   private TextBuffer tokenBuffer = null;

   private boolean buildDom = false;
   private boolean nameFromNode = true;
   private String extraWhitespace = "";
   private String path = "";

   private char lastChar = '\u0000';
   private boolean jsonpWrapped = false;
   private int escapeCount = 0;

   private boolean decodeEscapes = false;
   private boolean ignoreTrailing = false;
   private boolean collectNames = false;
   private boolean captureValue = false;
   private boolean strictMatch = false;

   private String capturedValue = "";
   private JsonEventSink listener = null;

   public JsonDomParser(Object sink, Object context) {
      super(context);
      if(sink instanceof JsonEventSink) {
         this.listener = (JsonEventSink)sink;
      }

      this.reset();
   }

   private void reset() {
      this.lastChar = 0;
      this.escapeCount = 0;
      this.charCount = 0;
      this.state = 0;
      this.jsonpWrapped = false;
      this.scopeStack.clear();
      this.nameStack.clear();
      this.sourceText = new TextBuffer();
      this.tokenBuffer = new TextBuffer();
      this.root = null;
      this.current = null;
      this.setCharset("utf-8");
   }

   public void restart() throws CodedException2 {
      this.reset();
      this.path = "";
      this.setLastError((Exception)null);
   }

   @Override
   protected String getCacheContentValue(ConfigProperty property) throws CodedException2 {
      if(property.hasName("CacheContent")) {
         if(property.isQuery()) return "" + this.isRecordingSource();
         this.setRecordSource(property.booleanValue());
         return "";
      }
      return super.getCacheContentValue(property);
   }

   public boolean getBuildDom() {
      return this.buildDom;
   }

   public void setBuildDom(boolean buildDom) {
      this.buildDom = buildDom;
   }

   public void setRecordSource(boolean record) {
      this.sourceText = record?new TextBuffer(65536):null;
   }

   public boolean getDecodeEscapes() {
      return this.decodeEscapes;
   }

   public void setDecodeEscapes(boolean decodeEscapes) {
      this.decodeEscapes = decodeEscapes;
   }

   public boolean getIgnoreTrailing() {
      return this.ignoreTrailing;
   }

   public void setIgnoreTrailing(boolean ignoreTrailing) {
      this.ignoreTrailing = ignoreTrailing;
   }

   public boolean getCollectNames() {
      return this.collectNames;
   }

   public void setCollectNames(boolean collectNames) {
      this.collectNames = collectNames;
   }

   public boolean getStrictMatch() {
      return this.strictMatch;
   }

   public void setStrictMatch(boolean strictMatch) {
      this.strictMatch = strictMatch;
   }

   public boolean getCaptureValue() {
      return this.captureValue;
   }

   public void setCaptureValue(boolean captureValue) {
      this.captureValue = captureValue;
   }

   public boolean isRecordingSource() {
      return this.sourceText != null;
   }

   public Vector getChildren() {
      return this.current == null?new Vector():this.current.getChildren();
   }

   public String getCurrentName() {
      return this.current == null?"":this.current.getName();
   }

   public String getParentName() {
      return this.current != null && this.current.getParent() != null?this.current.getParent().getName():"";
   }

   public boolean hasPath(String xpath) {
      if(xpath == null || xpath.equals("") || xpath.equals(".")) return false;
      if(this.root == null) return false;
      return this.findNode(xpath) != null;
   }

   public String getPath() {
      return this.path;
   }

   public void validatePath(String xpath) throws CodedException2 {
      if(xpath != null && !xpath.equals("") && !xpath.equals(".")) {
         if(!this.selectPath(xpath)) throw new CodedException2(10233, "Invalid XPath.");
      }
   }

   public boolean selectPath(String xpath) {
      if(xpath != null && !xpath.equals("") && !xpath.equals(".")) {
         if(this.root == null) throw new CodedException2(10234, "DOM tree unavailable (set BuildDOM to true and reparse).");
         JsonNode node = this.findNode(xpath);
         if(node != null) {
            this.current = node;
            if(this.nameFromNode) {
               this.path = node.getPath();
            } else {
               this.path = xpath;
            }
         }

         return node != null;
      } else {
         return false;
      }
   }

   public JsonNode findNode(String xpath) {
      StringTokenizer tokenizer = new StringTokenizer(xpath, "/");
      boolean absolute = xpath.startsWith("/") || this.current == null;
      JsonNode node = this.current;
      if(absolute) node = this.root;
      if(tokenizer.hasMoreTokens() && node != null) node = node.find(tokenizer, absolute, this.strictMatch);
      return node;
   }

   public String getCurrentSource() {
      return this.current != null && this.sourceText != null?this.getSourceSlice(this.current.start, this.current.end):"";
   }

   public String getSourceSlice(int start, int end) {
      return this.sourceText.substring(start, end);
   }

   public String getCurrentText() {
      return this.current == null?(this.captureValue?this.capturedValue:""):this.current.text.toString();
   }

   public void feed(String text) throws CodedException2 {
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         this.consume(text.charAt(i));
      }

   }

   protected void consume(char ch) throws CodedException2 {
      if(this.sourceText != null) this.sourceText.append(ch);
      ++this.charCount;
      this.processChar(ch);
   }

   // States: 0/1 before the document, 4 key or '}' expected, 5 value expected, 6 inside a key,
   // 7 inside a string value, 8 number, 9 literal, 10 ':' expected, 11 after a value, 13 after the document.
   private void processChar(char ch) throws CodedException2 {
      switch(this.state) {
      case 0:
         if(ch == '\ufeff') { // U+FEFF ZERO WIDTH NO-BREAK SPACE (Byte Order Mark)
            break;
         }

         this.state = 1;
         if(ch == '(') {
            this.jsonpWrapped = true;
            break;
         }
         // Fall through...

      case 1:
            if(this.isWhitespace(ch)) {
               this.appendToken(ch);
               return;
            }

            this.flushToken(1);
            switch(ch) {
            case '[':
               this.openContainer(true, 3);
               break;
            case '{':
               this.openContainer(true, 2);
               break;
            default:
               throw new CodedException2(10232,"Invalid JSON markup.");
            }
            break;

      case 2:
      case 3:
      case 12:
      default:
         break;
      case 4:
         this.escapeCount = 0;
         if(this.isWhitespace(ch)) {
            this.appendToken(ch);
            return;
         }

         this.flushToken(1);
         if(ch == '}') {
            this.state = 11;
            this.processChar(ch);
            if(this.collectNames) {
               this.popName("}");
               if(this.buildDom) {
                  this.endNode();
               } else {
                  String top = (String)this.nameStack.elementAt(this.nameStack.size() - 1);
                  if(!top.equals("[")) this.popName(top);
               }

               break;
            }

            this.endNode();
            break;
         }

         if(ch == '"') {
            this.state = 6;
            break;
         }

         throw new CodedException2(10232,"Invalid JSON markup.");
      case 5:
         this.escapeCount = 0;
         if(this.isWhitespace(ch)) {
            this.appendToken(ch);
            return;
         }

         this.flushToken(1);
         if(ch == '"') {
            this.appendToken(ch);
            this.state = 7;
            break;
         }

         if(this.isNumberChar(ch)) {
            this.appendToken(ch);
            this.state = 8;
            break;
         }

         if(ch == '{') {
            this.openContainer(true, 2);
            break;
         }

         if(ch == '[') {
            this.openContainer(true, 3);
            break;
         }

         if(ch == ']') {
            this.state = 11;
            this.processChar(ch);
            break;
         }

         this.appendToken(ch);
         this.state = 9;
         break;
      case 6:
         if(this.escapeCount == 0) {
            if(ch == '\\') {
               this.appendToken(ch);
               this.escapeCount = 1;
               break;
            }

            if(ch == '"') {
               if(this.root != null) this.root.setName(this.unescapeJson(this.tokenBuffer.toString()));
               this.flushToken(2);
               this.state = 10;
               break;
            }

            this.appendToken(ch);
            break;
         }

         this.appendToken(ch);
         --this.escapeCount;
         if(ch == 117) this.escapeCount = 4;
         break;
      case 7:
         this.appendToken(ch);
         if(this.escapeCount == 0) {
            if(ch == '\\') {
               this.escapeCount = 1;
               break;
            }

            if(ch == '"') {
               this.flushToken(0);
               if(this.collectNames && !this.buildDom && ((String)this.nameStack.elementAt(this.nameStack.size() - 1)).equals("[")) {
                  this.popName("");
               } else {
                  this.endNode();
               }

               this.state = 11;
            }
            break;
         }

         --this.escapeCount;
         if(ch == 117) this.escapeCount = 4;
         break;
      case 8:
         if(!this.isWhitespace(ch) && !this.isSeparator(ch)) {
            if(!this.isNumberChar(ch)) throw new CodedException2(10232,"Invalid JSON markup.");

            this.appendToken(ch);
            break;
         } else {
            this.flushToken(0);
            if(this.collectNames && !this.buildDom && ((String)this.nameStack.elementAt(this.nameStack.size() - 1)).equals("[")) {
               this.popName("");
            } else {
               this.endNode();
            }

            this.state = 11;
            this.processChar(ch);
            break;
         }
      case 9:
         String literal;
         if(!this.isWhitespace(ch) && !this.isSeparator(ch)) {
            if(this.tokenBuffer.length() < 5) {
               this.appendToken(ch);
               break;
            }

            throw new CodedException2(10232,"Invalid JSON markup.");
         } else {
            literal = this.tokenBuffer.toString();
            if(!literal.equalsIgnoreCase("true") && !literal.equalsIgnoreCase("false") && !literal.equalsIgnoreCase("null")) throw new CodedException2(10232,"Invalid JSON markup.");

            this.flushToken(0);
            if(this.collectNames && !this.buildDom && ((String)this.nameStack.elementAt(this.nameStack.size() - 1)).equals("[")) {
               this.popName("");
            } else {
               this.endNode();
            }

            this.state = 11;
            this.processChar(ch);
            break;
         }
      case 10:
         if(this.isWhitespace(ch)) {
            this.appendToken(ch);
            return;
         }

         this.flushToken(1);
         if(ch == ':') this.state = 5; else throw new CodedException2(10232,"Invalid JSON markup.");
         break;
      case 11:
         if(this.isWhitespace(ch)) {
            this.appendToken(ch);
            return;
         }

         this.flushToken(1);
         switch(ch) {
         case '}':
            if(this.scopeStack.pop() != 2) throw new CodedException2(10232,"Invalid JSON markup.");

            if(this.lastChar == 123) { // {}
               if(this.buildDom) this.root = this.root.getParent();
            } else if(this.collectNames) {
               this.popName("}");
               if(this.buildDom) {
                  this.endNode();
               } else {
                  String top = (String)this.nameStack.elementAt(this.nameStack.size() - 1);
                  if(top.equals("json")) this.popName(top); else if(!top.equals("[")) this.popName(top);
               }
            } else {
               this.endNode();
            }

            if(this.scopeStack.size() == 0) this.state = 13;
            break;
         case ',':
            this.openContainer(false, this.scopeStack.peek());
            break;
         case ']':
            if(this.scopeStack.pop() != 3) throw new CodedException2(10232,"Invalid JSON markup.");

            if(this.lastChar == 91) { // []
               if(!this.collectNames) this.popName("");
               if(this.buildDom) this.root = this.root.getParent();
            }

            if(this.collectNames) {
               this.popName("]");
               if(this.buildDom) {
                  this.endNode();
               } else {
                  String top = (String)this.nameStack.elementAt(this.nameStack.size() - 1);
                  if(!top.equals("[")) this.popName(top);
               }
            } else {
               this.endNode();
            }

            if(this.scopeStack.size() == 0) this.state = 13;
            break;
         default:
            throw new CodedException2(10232,"Invalid JSON markup.");
         }

         this.lastChar = ch;
         return;
      case 13:
         if(this.jsonpWrapped && ch == 41) this.jsonpWrapped = false; else if(!this.ignoreTrailing && !this.isWhitespace(ch)) throw new CodedException2(10232,"Invalid JSON markup.");
      }

      this.lastChar = ch;
   }

   private String unescapeJson(String text) {
      if(text != null && text.length() != 0 && this.decodeEscapes) {
         TextBuffer out = new TextBuffer();

         for(int i = 0; i < text.length(); ++i) {
            char ch = text.charAt(i);
            if(ch == 92 && i < text.length() - 1) {
               char escaped = text.charAt(++i);
               switch(escaped) {
               case '\"':
               case '/':
               case '\\':
                  out.append(escaped);
                  break;
               case 'b':
                  out.append('\b');
                  break;
               case 'f':
                  out.append('\f');
                  break;
               case 'n':
                  out.append('\n');
                  break;
               case 'r':
                  out.append('\r');
                  break;
               case 't':
                  out.append('\t');
                  break;
               case 'u':
                  if(i < text.length() - 4) {
                     byte[] bytes = new byte[2];
                     bytes[0] = (byte)(Integer.parseInt(text.substring(i + 1, i + 3), 16) & 255);
                     bytes[1] = (byte)(Integer.parseInt(text.substring(i + 3, i + 5), 16) & 255);
                     char decoded = (char)(((bytes[0] & 255) << 8) + (bytes[1] & 255));
                     out.append(decoded);
                     i += 4;
                  } else {
                     out.append('\\');
                     out.append(escaped);
                  }
                  break;
               default:
                  out.append('\\');
                  out.append(escaped);
               }
            } else if(ch != 34 || i != 0 && i != text.length() - 1) {
               out.append(ch);
            }
         }

         return out.toString();
      } else {
         return text;
      }
   }

   // kind: 2 = object, 3 = array
   private void openContainer(boolean isNew, int kind) {
      if(isNew) this.scopeStack.push(kind);
      if(this.root == null) { // no root yet, so point the root to the json node
         this.root = new JsonNode(this.root, "json", this.charCount);
         this.pushName("json");
      }

      if(kind == 2) {
         if(this.buildDom) this.root = new JsonNode(this.root, this.charCount);
         if(this.collectNames && isNew) this.pushName("{");
         this.state = 4;
      } else {
         if(this.buildDom) this.root = new JsonNode(this.root, "", this.charCount);
         if(this.collectNames) {
            if(isNew) this.pushName("[");
         } else {
            this.pushName("");
         }

         this.state = 5;
      }

   }

   private void endNode() {
      this.closeNamedNode(this.root == null?"":this.root.getName());
   }

   private void closeNamedNode(String name) {
      this.popName(name);
      if(this.buildDom) {
         this.root.end = this.charCount;
         if(this.root.getParent() != null) {
            this.root.getParent().addChild(this.root);
            this.root = this.root.getParent();
         }
      }

   }

   private void appendToken(char ch) {
      this.tokenBuffer.append(ch);
   }

   // mode: 0 = value, 1 = whitespace, 2 = name
   private void flushToken(int mode) {
      switch(mode) {
      case 0:
         if(this.tokenBuffer.length() > 0) {
            String value = this.unescapeJson(this.tokenBuffer.toString());
            this.emitValue(value);
            if(this.root != null) this.root.text.append(value);
         }
         break;
      case 1:
         if(this.tokenBuffer.length() > 0) {
            this.emitStart(this.tokenBuffer.toString());
         }
         break;
      case 2:
         this.pushName(this.tokenBuffer.toString());
      }

      this.tokenBuffer.clear();
   }

   private boolean isWhitespace(char ch) {
      return ch == 32 || ch == 9 || ch == 10 || ch == 13 || ch == 12 || this.extraWhitespace.indexOf(ch) != -1;
   }

   private boolean isNumberChar(char ch) {
      return ch >= 48 && ch <= 57 || ch == 45 || ch == 43 || ch == 46 || ch == 101 || ch == 69;
   }

   private boolean isSeparator(char ch) {
      return ch == 44 || ch == 125 || ch == 93;
   }

   private void pushName(String name) {
      if(!this.buildDom) this.nameStack.add(name);
      this.emitEnd(name);
   }

   private void popName(String name) {
      if(!this.buildDom && this.nameStack.size() > 0) {
         if(this.collectNames) {
            String top = (String)this.nameStack.elementAt(this.nameStack.size() - 1);
            if(top.equals(name) || name.equals("]") && top.equals("[") || name.equals("}") && (top.equals("{") || !top.equals("["))) this.nameStack.removeElementAt(this.nameStack.size() - 1);
         } else {
            name = (String)this.nameStack.elementAt(this.nameStack.size() - 1);
            this.nameStack.removeElementAt(this.nameStack.size() - 1);
         }
      }

      this.emitKey(name);
   }

   public void emitValue(String value) {
      if(this.listener != null) {
         if(this.captureValue) {
            this.capturedValue = value;
            this.listener.characters(emptyValue);
            this.capturedValue = "";
         } else {
            this.listener.characters(ByteMemory.fromString(value, getCharset()));
         }
      }

   }

   public void emitKey(String name) {
      if(this.listener != null) this.listener.endElement(name);

   }

   @Override
   public void reportError(int code, String message) {
      if(this.listener != null) this.listener.error(code, message);

   }

   public void emitStart(String text) {
      if(this.listener != null) this.listener.ignorableWhitespace(text);

   }

   public void emitEnd(String name) {
      if(this.listener != null) this.listener.startElement(name);

   }
}
