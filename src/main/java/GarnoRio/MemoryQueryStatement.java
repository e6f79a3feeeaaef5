package GarnoRio;

public class MemoryQueryStatement extends Statement2 {
   public String value;

   public MemoryQueryStatement() {
   }

   public MemoryQueryStatement(String value) {
      this.name = "";
      this.value = value;
   }

   public MemoryQueryStatement(String name, String value) {
      this.token = new Token(name, false, TokenKind.Identifier);
      this.name = name;
      this.value = value;
   }

   public MemoryQueryStatement(QueryParser parser) throws Exception {
      this.token = parser.next();
      this.name = this.token.text;
      this.value = parser.readString();
      this.parseTail(parser);
   }

   @Override
   public String toSql(FormatOptions options) {
      StringBuilder builder = new StringBuilder();
      builder.append("MEMORYQUERY ");
      builder.append(QueryParser.formatToken(new Token(this.name, TokenKind.Identifier), options));
      builder.append(" ");
      builder.append(QueryParser.formatToken(new Token(this.value, TokenKind.Str), options));
      return builder.toString();
   }

   @Override
   protected Statement2 newInstance() {
      return new MemoryQueryStatement(this.name, this.value);
   }
}
