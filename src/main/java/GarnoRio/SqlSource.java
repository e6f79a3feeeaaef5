/*
 * Splits SQL text into statements and wraps each one with its keyword type, its source text and a
 * parsed statement object. parseAll and parse both drive a QueryParser through parseStatement,
 * which classifies a statement by its first significant token. The typed getters return the
 * statement only when it is of the matching class, otherwise null. parseName breaks a dotted
 * object name into catalog, schema and name.
 */
package GarnoRio;

import java.util.ArrayList;

public class SqlSource {
   private String type;
   private String text;
   private Statement2 statement;

   /**
    * Returns value cast to targetClass, or null if it is not an instance, which includes a null
    * value.
    */
   public static <T> T cast(Object value, Class<T> targetClass) {
      return targetClass.isInstance(value)?(T)value:null;
   }

   private SqlSource(String type, String text, Statement2 statement) {
      this.type = type;
      this.text = text;
      this.statement = statement;
   }

   public String getText() {
      return this.text;
   }

   public Statement2 getStatement() {
      return this.statement;
   }

   CaseExpression getSelect() {
      return this.statement instanceof CaseExpression?(CaseExpression)this.statement:null;
   }

   SetStatement getSet() {
      return this.statement instanceof SetStatement?(SetStatement)this.statement:null;
   }

   DeclareStatement getDeclare() {
      return this.statement instanceof DeclareStatement?(DeclareStatement)this.statement:null;
   }

   public String getType() {
      return this.type;
   }

   public static SqlSource[] parseAll(String sql) throws Exception {
      ArrayList list = new ArrayList();
      QueryParser parser = new QueryParser(sql);

      // A null result means parseStatement found no statement, so nothing is added; the loop ends
      // when the parser reports the end.
      while(!parser.isEnd()) {
         SqlSource source = parseStatement(parser);
         if(source == null) {
            continue;
         }

         list.add(source);
      }

      // Input holding no statement raises an error rather than returning an empty array.
      if(list.size() == 0) {
         throw parser.error(ErrorFactory.localize("Empty statement."));
      } else {
         return (SqlSource[])((SqlSource[])list.toArray(new SqlSource[0]));
      }
   }

   /**
    * Parses only the first statement; any text after it is not read.
    */
   public static SqlSource parse(String sql) throws Exception {
      QueryParser parser = new QueryParser(sql);
      SqlSource source = parseStatement(parser);
      if(source == null) {
         throw parser.error("Empty statement.");
      } else {
         return source;
      }
   }

   /**
    * Wraps raw text with no type and no parsed statement, so getType, getStatement and the typed
    * getters return null.
    */
   public static SqlSource fromText(String sql) throws Exception {
      return new SqlSource((String)null, sql, (Statement2)null);
   }

   public static Metadata parseName(String name) throws Exception {
      String[] parts = StringUtil.split(name, ".");
      Metadata metadata = new Metadata();
      // Parts are taken from the right: a.b.c.d gives catalog b, schema c and name d, while a.b
      // gives schema a and name b. Catalog and schema are unquoted; the name is kept as written.
      if(parts.length >= 3) {
         metadata.catalog = unquote(parts[parts.length - 3]);
         metadata.schema = unquote(parts[parts.length - 2]);
         metadata.name = parts[parts.length - 1];
      } else if(parts.length >= 2) {
         metadata.catalog = null;
         metadata.schema = unquote(parts[parts.length - 2]);
         metadata.name = parts[parts.length - 1];
      } else if(parts.length >= 1) {
         metadata.catalog = null;
         metadata.schema = null;
         metadata.name = parts[parts.length - 1];
      }

      return metadata;
   }

   private static String unquote(String value) {
      String result = value.trim();
      // Pairs of opening and closing characters; only the first matching pair is stripped, and
      // only once, e.g. [dbo] becomes dbo and "x" becomes x.
      char[] quotes = new char[]{'[', ']', '\"', '\"', '\'', '\'', '`', '`'};

      for(int i = 0; i < quotes.length; i += 2) {
         char open = quotes[i];
         char close = quotes[i + 1];
         if(result.startsWith(open + "") && result.endsWith(close + "")) {
            result = result.substring(1, result.length() - 1);
            break;
         }
      }

      return result;
   }

   private static SqlSource parseStatement(QueryParser parser) throws Exception {
      Statement2 statement = null;
      String type = "";
      parser.startStatement();
      TokenUtil.skipComments(parser);
      Token token = TokenUtil.nextSignificantToken(parser);
      // An end token means nothing is left, and null tells the callers there is no statement.
      if(token.isEnd()) {
         return null;
      } else {
         // An unrecognised first keyword still returns a source, with an empty type and a null
         // statement.
         if(token.equals("SELECT")) {
            statement = new CaseExpression(parser);
            type = "SELECT";
         } else if(token.equals("SET")) {
            statement = new SetStatement(parser);
            type = "SET";
         } else if(token.equals("DECLARE")) {
            statement = new DeclareStatement(parser);
            type = "DECLARE";
         } else if(token.equals("UPDATE")) {
            statement = new UpdateStatement(parser);
            type = "UPDATE";
         } else if(token.equals("INSERT")) {
            statement = new InsertStatement(parser);
            type = "INSERT";
         } else if(token.equals("DELETE")) {
            statement = new DeleteStatement(parser);
            type = "DELETE";
         } else if(token.equals("EXEC")) {
            statement = new ExecStatement(parser);
            type = "EXEC";
         }

         return new SqlSource(type, parser.getStatementText(), statement);
      }
   }

   public ExecStatement getExec() {
      return cast(this.statement, ExecStatement.class);
   }
}
