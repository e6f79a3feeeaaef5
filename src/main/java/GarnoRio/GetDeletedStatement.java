package GarnoRio;

public class GetDeletedStatement
  extends Statement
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
    if (sql.peek().isEnd()) {
      return;
    }
    sql.expect("WHERE");
    whereClause = parseExpression(sql);
  }

  private void parseTable(QueryParser sql) throws Exception
  {
    Token name = sql.peek();
    if (name.isEnd()) {
      throw sql.error(ErrorFactory.localize("Expected table name but statement ended prematurely."));
    }

    if (name.equals("WHERE")) {
      throw sql.error(ErrorFactory.localize("Expected table name before WHERE keyword."));
    }

    table = name;
    tableName = name.text;
    sql.advance();
  }

  @Override
  protected Statement createInstance()
  {
    return new GetDeletedStatement();
  }

  @Override
  public String toSql(FormatOptions f)
  {
    StringBuilder buf = new StringBuilder();
    buf.append("GETDELETED FROM ").append(f.formatIdentifier(tableName));
    if (whereClause != null) {
      buf.append(" WHERE ");
      whereClause.appendTo(buf, f);
    }
    return buf.toString();
  }
}
