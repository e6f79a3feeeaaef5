/*
 * Parses a FROM clause that names one table, plus an optional WHERE expression, into the
 * statement's fields, and writes them back out as GETDELETED SQL.
 */
package GarnoRio;

public class GetDeletedStatement
  extends Statement2
{
  public GetDeletedStatement()
  {
  }

  public GetDeletedStatement(QueryParser sql)
    throws Exception
  {
    sql.expect("FROM");
    parseTable(sql);
    parseWhere(sql);
  }

  private void parseWhere(QueryParser sql) throws Exception
  {
    // Running out of tokens after the table means there is no filter, and where stays unset.
    if (sql.peek().isEnd()) {
      return;
    }
    sql.expect("WHERE");
    where = parseExpression(sql);
  }

  private void parseTable(QueryParser sql) throws Exception
  {
    Token name = sql.peek();
    if (name.isEnd()) {
      throw sql.error(ErrorFactory.localize("Expected table name but statement ended prematurely."));
    }

    // Catches a missing table name, as in FROM WHERE x = 1, which would otherwise take WHERE as
    // the table.
    if (name.equals("WHERE")) {
      throw sql.error(ErrorFactory.localize("Expected table name before WHERE keyword."));
    }

    tableToken = name;
    tableName = name.text;
    sql.next();
  }

  @Override
  protected Statement2 newInstance()
  {
    return new GetDeletedStatement();
  }

  @Override
  public String toSql(FormatOptions f)
  {
    StringBuilder buf = new StringBuilder();
    buf.append("GETDELETED FROM ").append(f.quote(tableName));
    if (where != null) {
      buf.append(" WHERE ");
      where.appendTo(buf, f);
    }
    return buf.toString();
  }
}
