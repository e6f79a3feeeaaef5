/*
 * Parses an INSERT statement from a QueryParser and renders it back as SQL. The parsing
 * constructor reads INTO and the table name, then either DEFAULT VALUES or a parenthesised column
 * list. After that it reads either a SELECT source or a VALUES list followed by parseTail. Values
 * are stored on the inherited column entries, one per column in order, and toSql writes the column
 * list followed by the SELECT, DEFAULT VALUES or VALUES clause.
 */
package GarnoRio;

class InsertStatement2 extends Statement2
{
   protected String keyword = "INSERT";

   private SelectStatement selectSource;

   /**
    * Used by newInstance; leaves the table, columns and source at their defaults.
    */
   public InsertStatement2()
   {
   }

   public InsertStatement2(QueryParser parser) throws Exception
   {
      parseInto(parser);

      if (!parseDefault(parser))
         parseColumnList(parser);

      if (parser.peek().equals("SELECT"))
      {
         parser.next();
         selectSource = new SelectStatement(parser);
         // The SELECT must yield exactly as many columns as the INSERT names, because the two are
         // paired by position.
         if (selectSource.columns.size() != columns.size())
            throw parser.error(ErrorFactory.message("SQL column count does not match."));
         for (int i = 0; i < columns.size(); i++)
         {
            // Each SELECT column is aliased to the INSERT column at the same position, so '*' on
            // either side would break the one-to-one pairing and is rejected.
            if (columns.get(i).name.equals("*") || selectSource.columns.get(i).name.equals("*"))
               throw ErrorFactory.create("QueryException", "Column name '*' cannot be used for INSERT-SELECT query.", new Object[]{});
            selectSource.columns.get(i).alias = columns.get(i).name;
         }
      }
      else
      {
         parseValues(parser);
         parseTail(parser);
      }
   }

   @Override
   protected Statement2 newInstance()
   {
      return new InsertStatement2();
   }

   @Override
   public String toSql(FormatOptions formatter)
   {

      StringBuilder builder = new StringBuilder();
      builder.append(keyword).append(" INTO ").
              append(formatter.quote(tableName));

      // The column list is left out entirely when no columns were parsed.
      if (columns.size() > 0)
      {
         builder.append(" (");

         for (int i = 0; i < columns.size(); i++)
         {
                 if (i > 0)
                 {
                         builder.append(", ");
                 }
                 builder.append(formatter.quote(columns.get(i).name));
         }

         builder.append(")");
      }

      // A SELECT source wins over DEFAULT VALUES, and a VALUES clause is written only when there
      // are columns to pair values with.
      if (selectSource != null)
         builder.append(" " + selectSource.toSql(formatter));
      else if (defaultValues)
      {
         builder.append(" DEFAULT VALUES");
      }
      else if (columns.size() > 0)
      {
         builder.append(" VALUES (");

         for (int i = 0; i < columns.size(); i++)
         {
            if (i > 0)
            {
               builder.append(", ");
            }
            // Expression values format themselves; plain tokens go through
            // QueryParser.formatToken.
            if (columns.get(i).value.isExpression())
               builder.append(columns.get(i).value.format(formatter));
            else
               builder.append(QueryParser.formatToken(columns.get(i).value, formatter));
         }

         builder.append(")");
      }

      return builder.toString();
   }

   public void parseInto(QueryParser parser) throws Exception
   {
      parser.expect("INTO");
      Token token = parser.next();
      // An end token right after INTO means the statement stopped before the table name.
      if (token.isEnd())
         throw parser.error(ErrorFactory.message("Expected table name but statement ended prematurely."));
      tableToken = token;
      tableName = token.text;
   }

   public boolean parseDefault(QueryParser parser) throws Exception
   {
      if (parser.peek().equals("DEFAULT"))
      {
         parser.next();
         parser.expect("VALUES");
         defaultValues = true;
         return true;
      }
      return false;
   }

   public void parseColumnList(QueryParser parser) throws Exception
   {
      if (!parser.next().equals("("))
         throw parser.error(ErrorFactory.message("Expected '('. Found: {0}", parser.current()));
      parseColumnNames(parser, ")");
   }

   public void parseValues(QueryParser parser) throws Exception
   {
      if (!parser.next().equals("VALUES"))
         throw parser.error(ErrorFactory.message("Expected 'VALUES'. Found: {0}", parser.current()));

      if (!parser.next().equals("("))
         throw parser.error(ErrorFactory.message("Expected '('. Found: {0}", parser.current()));

      Token token;
      // vi counts the values taken so far and is the index of the column that receives the next
      // one.
      int vi = 0;

      while (true)
      {
         token = parser.next();
         if (token.isEnd())
            throw parser.error(ErrorFactory.message("Expected value but statement ended prematurely."));

         // Checked before storing, so an extra value is rejected instead of indexing past the
         // column list.
         if (vi >= columns.size())
            throw parser.error(ErrorFactory.message("VALUE clause has more values than the column list."));

         // parameter placeholders become numbered identifiers
         if (token.equals(Token.placeholder))
            token = new Token("@" + (parameterIndex++), TokenKind.Identifier);
         else if (token.kind == TokenKind.Operator && token.equals("("))
         {
            // A parenthesised value is unwrapped to its inner token, so VALUES ((5)) stores 5;
            // only one token is read before the closing ')' is expected.
            token = parser.next();
            parser.expect(")");
         }
         // For INSERT INTO t (a, b) VALUES (?, 7), a receives an identifier made of '@' and the
         // current parameterIndex, which then increments, and b receives the token 7.
         columns.get(vi++).value = token;
         token = parser.next();
         if (token == null)
            throw parser.error(ErrorFactory.message("Expected ')' but statement ended prematurely."));
         if (token.equals(")"))
         {
            // Reaching ')' before every column has a value is also an error, so value and column
            // counts must match exactly.
            if (vi < columns.size())
               throw parser.error(ErrorFactory.message("VALUE clause has more values than the column list."));
            return;
         }
         else if (!token.equals(","))
            throw parser.error(ErrorFactory.message("Expected ',', found '{0}'", token));
      }
   }

   public SelectStatement getSelect()
   {
      return selectSource;
   }

   @Override
   public String getSourceTable()
   {
      // Only an INSERT-SELECT has a source table; other forms give null.
      return selectSource != null ? selectSource.tableName : null;
   }
}
