/*
 * Presents a list of ExecutionContext rows as a JDBC result set whose values are all read as
 * strings and converted on demand. The constructor separates leading schema rows from data rows,
 * builds the schema and ResultTable through the connection, takes the column-name-to-position map
 * from the first data row, optionally binds select-list entries to functions, constants or
 * aliases, and then builds one ColumnInfo per schema column. Each typed getter requires next() to
 * have been called, gets its text through readColumnValue and converts it with the inherited to*
 * helpers; named getters resolve the name with findColumn first. moveNext walks the current page
 * and asks the connection for the next one, reloading column positions when it arrives.
 */
package GarnoRio;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QueryResultSet 
  extends BaseResultSet
{
  /**
   * Maps a column name, lowercased or exact, to a 0-based position in a row's value vector;
   * replaced by the first row's map of each page.
   */
  private java.util.HashMap columnIndexes = new java.util.HashMap();

  /**
   * Keyed by 0-based select-list position; each value is either a FunctionCall or a Token, filled
   * by mapSelectColumns and read by loadColumns.
   */
  private java.util.HashMap<Integer, Object> columnSources = new java.util.HashMap<Integer, Object>();

  /**
   * One entry per schema column in ResultTable order, so JDBC column n is stored at n - 1.
   */
  private ColumnInfo[] columns = null;

  public QueryResultSet(List<ExecutionContext> rows, ParsedQuery query, FreshBooksConnection connection)
    throws Exception
  {
    this.connection = connection;

    List<ExecutionContext> schemaRows = new ArrayList<ExecutionContext>();
    this.rows = new ArrayList<ExecutionContext>();
    // Schema rows are recognised only at the start: once one row lacks the "@isschema" attribute,
    // every later row is data even if it carries the attribute. For [schema, schema, data, schema]
    // this gives two schema rows and two data rows.
    boolean isSchema = true;
    for (ExecutionContext c : rows) {
      if ((!isSchema) || (c.getAttribute("@isschema") == null))
      {
        isSchema = false;
        this.rows.add(c);
      } else { schemaRows.add(c); }

    }
    // The table name comes from the first context of the whole list, which may be a schema row;
    // the list must not be empty, because get(0) is called unconditionally.
    List schemaTable = connection.buildSchema(
      rows
      .get(0)
      .getAttribute("TableName") != null ? rows.get(0)
      .getAttribute("TableName") : null, schemaRows);

    resultTable = new ResultTable(schemaTable, connection, query.node);

    // Column positions are taken only when the first data row is a row context; otherwise the
    // initial empty map stays.
    if ((this.rows.size() > 0) && (this.rows.get(0).isRow())) {
      setColumnIndexes(this.rows.get(0).getColumnIndexes());
    }

    String returnHeaders = connection.getProperty("ResultsIncludeSchema");
    if (returnHeaders == null) {
      returnHeaders = "false";
    }
    // Select-list binding happens only with a parsed statement and ResultsIncludeSchema set to
    // "ColumnsOnly" in any case; a missing property counts as "false". It must run before
    // loadColumns, which reads the columnSources and alias entries it adds.
    if ((query.node != null) && 
      (returnHeaders.equalsIgnoreCase("ColumnsOnly"))) {
      mapSelectColumns(query.node, schemaTable);
    }

    loadColumns(query.node);

    // initialize runs last, after columns and positions are in place.
    initialize();
  }

  private void loadColumns(Statement2 node) throws Exception
  {
    String tableName = "";
    if (node != null) {
      tableName = node.tableName.toLowerCase();
    }
    columns = new ColumnInfo[resultTable.tableRows.size()];
    for (int i = 0; i < resultTable.tableRows.size(); i++) {
      Hashtable selectOnly = (Hashtable)resultTable.tableRows
        .get(i);
      ColumnInfo column = new ColumnInfo();
      column.name = ((String)selectOnly.get("COLUMN_NAME"));
      
      // Schema rows may name the column under "COLUMN_NAME" or "ColumnName"; the second is tried
      // only when the first is null or empty.
      if (StringUtil.isNullOrEmpty(column.name))
      {
        column.name = ((String)selectOnly.get("ColumnName"));
      }

      // A bound function or constant takes priority over name lookup, so such columns get no index
      // from columnIndexes here.
      if (columnSources.containsKey(i)) {
        if ((columnSources.get(i) instanceof FunctionCall)) {
          column.function = ((FunctionCall)columnSources.get(i));
          column.fromFunction = true;
          if (column.function != null)
          {
            column.fromFunction |= column.function
              .getDefinition().name
              .equalsIgnoreCase("SCOPE_IDENTITY");
          }
        }
        else {
          column.constant = ((Token)columnSources.get(i));
          column.fromConstant = true;
        }
      }
      else if (!StringUtil.isNullOrEmpty(column.name))
      {
        // The lowercased lookup is tried before the exact name, so an entry "id" wins over "ID"
        // for a column named "ID".
        if (columnIndexes.containsKey(column.name.toLowerCase())) {
          column.index = ((Integer)columnIndexes.get(column.name.toLowerCase()))
            .intValue();
        }
        else if (columnIndexes.containsKey(column.name)) {
          column.index = ((Integer)columnIndexes.get(column.name))
            .intValue();
        }
      }

      columns[i] = column;
    }
  }

  private void resolveColumnIndexes() throws Exception
  {
    for (ColumnInfo c : columns) {
      // Every index is reset to -1 first, so a column whose name is absent from the new page's map
      // reads as null instead of keeping a stale position. This runs after a new page's map is
      // installed.
      c.index = -1;
      if (!StringUtil.isNullOrEmpty(c.name)) {
        if (columnIndexes.containsKey(c.name.toLowerCase())) {
          c.index = ((Integer)columnIndexes.get(c.name.toLowerCase())).intValue();
        } else if (columnIndexes.containsKey(c.name)) {
          c.index = ((Integer)columnIndexes.get(c.name)).intValue();
        }
      }
    }
  }

  private void mapSelectColumns(Statement2 node, List<ExecutionContext> schemaRows)
    throws Exception
  {
    // A lone "*" select list leaves every column to name lookup; statements other than
    // SelectStatement are skipped as well.
    if ((node.columns.size() == 1) && 
      (node.columns.get(0).name.equals("*"))) {
      return;
    }
    if ((node instanceof SelectStatement)) {
      int attr = -1;
      // attr is the 0-based position of each select entry, matching the loop index used in
      // loadColumns. The alias is looked up first as a function, then as a constant; only when
      // both fail is the column name matched against the schema rows.
      for (ColumnRef c : node.columns) {
        attr++;
        FunctionCall parser = null;
        if (connection != null)
          parser = connection.findFunction(c.alias);
        if (parser != null) {
          columnSources.put(Integer.valueOf(attr), parser);
        }
        else
        {
          Token t = null;
          if (connection != null)
            t = connection.findConstant(c.alias);
          if (t != null) {
            columnSources.put(Integer.valueOf(attr), t);
          } else
            for (int ai = 0; ai < schemaRows.size(); ai++) {
              // The name is compared with the schema row's COLUMN_NAME ignoring case, and the
              // first match ends the scan.
              if (schemaRows.get(ai)
                .getAttribute("COLUMN_NAME")
                .equalsIgnoreCase(c.name)) {
                // An alias already present is left alone. Otherwise it points at the lowercased
                // name's position if that is known, or at the next free slot: with three entries
                // mapped, a new alias gets 3. Because setColumnIndexes stores the first row's map
                // itself, these entries are added to that map.
                if (!columnIndexes.containsKey(c.alias)) {
                  if (columnIndexes
                    .containsKey(c.name.toLowerCase())) {
                    columnIndexes.put(c.alias, columnIndexes
                      .get(c.name.toLowerCase()));
                    break;
                  }
                  columnIndexes.put(c.alias, Integer.valueOf(columnIndexes
                    .size()));
                }

                break;
              }
            }
        }
      }
    }
  }

  @Override
  public BigDecimal getBigDecimal(int index)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      // A scale of 255 is used when the index is negative; otherwise the column's scale comes from
      // the metadata. Any failure, including an unknown column, is rethrown as SqlException
      // carrying only the message.
      int scale = 255;
      if (index > -1) {
        scale = getMetaData().getScale(index);
      }
      return toBigDecimal(readColumnValue(index), scale);
    }
    catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public BigDecimal getBigDecimal(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      // findColumn signals a missing name with a negative result; the same check guards every
      // named getter below.
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getBigDecimal(i);
  }

  @Override
  public boolean getBoolean(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      // Null and the empty string both read as false; other text goes to StringUtil.parseBoolean
      // with false as the fallback.
      if ((value == null) || (value.equals(""))) {
        return false;
      }
      return StringUtil.parseBoolean(value.toString(), false);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public boolean getBoolean(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getBoolean(i);
  }

  @Override
  public byte getByte(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      // Null or empty text yields 0; other text goes to StringUtil.parseByte with 0 as its
      // default.
      if ((value == null) || (value.equals(""))) {
        return 0;
      }
      return StringUtil.parseByte(value.toString(), (byte) 0);
    }
    catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public byte getByte(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getByte(i);
  }

  @Override
  public byte[] getBytes(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      return toBytes(readColumnValue(i));
    }
    catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public byte[] getBytes(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getBytes(i);
  }

  @Override
  public Date getDate(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      return toDate(value);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public Date getDate(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getDate(i);
  }

  @Override
  public Date getDate(int i, Calendar calendar)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      return toDate(value, calendar);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public Date getDate(String columnName, Calendar calendar)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getDate(i, calendar);
  }

  @Override
  public double getDouble(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      // Same scale rule as getBigDecimal: 255 for negative indexes, the metadata scale otherwise.
      int scale = 255;
      if (i > -1) {
        scale = getMetaData().getScale(i);
      }
      return toDouble(readColumnValue(i), scale);
    }
    catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public double getDouble(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getDouble(i);
  }

  @Override
  public float getFloat(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      int scale = 255;
      if (i > -1) {
        scale = getMetaData().getScale(i);
      }
      return toFloat(readColumnValue(i), scale);
    }
    catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public float getFloat(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getFloat(i);
  }

  @Override
  public int getInt(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      return toInt(value);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public int getInt(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getInt(i);
  }

  @Override
  public long getLong(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      return toLong(value);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public long getLong(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getLong(i);
  }

  @Override
  public Object getObject(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }

    // With no table, no rows or a null current row, getObject returns null rather than reading;
    // otherwise toObject receives the column index as well as the text.
    if ((resultTable == null) || (rows == null) || 
      (rows.get(rowIndex) == null)) {
      return null;
    }
    String sVal;
    try
    {
      sVal = readColumnValue(i);
    } catch (ServiceException ex) {
      // Only ServiceException is converted here; other exceptions from the lookup propagate
      // unchanged.
      throw new SqlException(ex.getMessage());
    }
    return toObject(sVal, i);
  }

  @Override
  public Object getObject(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getObject(i);
  }

  @Override
  public short getShort(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      return toShort(value);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public short getShort(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getShort(i);
  }

  @Override
  public String getString(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      return readColumnValue(i);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public String getString(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getString(i);
  }

  @Override
  public Time getTime(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      return toTime(value);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public Time getTime(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getTime(i);
  }

  @Override
  public Time getTime(int i, Calendar calendar)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    try
    {
      String value = readColumnValue(i);
      return toTime(value, calendar);
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public Time getTime(String columnName, Calendar calendar)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getTime(i, calendar);
  }

  @Override
  public Timestamp getTimestamp(int i)
    throws SQLException
  {
    if (rowIndex == -1) {
      throw new SqlException(ErrorFactory.localize("You must iterate through the result set and check for the next row before reading from it."));
    }
    String value = null;
    try
    {
      value = readColumnValue(i);
      return toTimestamp(value);
    } catch (Exception e) {
      // The message carries the raw text that failed to parse, and reads "Cannot parse null" when
      // reading the value itself failed.
      throw new SqlException("Cannot parse " + value);
    }
  }

  @Override
  public Timestamp getTimestamp(String columnName)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getTimestamp(i);
  }

  @Override
  public Timestamp getTimestamp(int i, Calendar calendar)
    throws SQLException
  {
    Timestamp result = null;
    String value = null;
    try
    {
      value = readColumnValue(i);
      result = toTimestamp(value, calendar);
    } catch (Exception e) {
      throw new SqlException("Cannot parse " + value);
    }
    return result;
  }

  @Override
  public Timestamp getTimestamp(String columnName, Calendar calendar)
    throws SQLException
  {
    int i = findColumn(columnName);
    if (i < 0) {
      throw new SqlException(ErrorFactory.localize("The column '{0}' was not found.", 
        new Object[] { columnName }));
    }
    return getTimestamp(i, calendar);
  }

  private String readColumnValue(int columnIndex)
    throws ServiceException
  {
    // wasNull is reset on every read and set again only when the resolved value is null, so it
    // reflects the latest column read.
    wasNull = false;
    try {
      // columnIndex is 1-based. The trial check reads metadata, and any exception there is
      // swallowed so the normal lookup still runs.
      if (columnIndex > 0)
      {
        // Key columns, and columns whose display size cannot hold the whole mask text, are never
        // masked; type 12 is java.sql.Types.VARCHAR, and rowNumber counts rows across pages.
        int columnType = getMetaData().getColumnType(columnIndex);
        int length = getMetaData().getColumnDisplaySize(columnIndex);
        boolean isKey = ((ResultSetMetaDataImpl)getMetaData()).isKeyColumn(columnIndex);
        // In trial mode, non-key VARCHAR values past the row limit are masked.
        if ((this.connection != null) && (this.connection.trialMode) && 
          (this.rowNumber > this.connection.trialRowLimit) && 
          (!isKey) && (columnType == 12) && 
          (length >= "N/A-Trial Version".length())) {
          return "N/A-Trial Version";
        }
      }
    }
    catch (Exception ignored)
    {
    }

    String value = null;

    ColumnInfo colDef = columns[(columnIndex - 1)];
    ExecutionContext ctx = rows.get(rowIndex);
    // Values are resolved in a fixed order: a bound function evaluated against the current
    // context, then a constant's text, then the row vector at colDef.index.
    if ((colDef.function != null) && (colDef.fromFunction)) {
      value = colDef.function.evaluate(ctx);
    } else if ((colDef.constant != null) && (colDef.fromConstant)) {
      value = colDef.constant.text;
    }
    else if (ctx.isRow())
    {
      Vector row = ((RowData)ctx).getRowValues();

      int idx = colDef.index;
      // Out-of-range positions read as null: index 5 in a 4-value row, or -1, gives null and sets
      // wasNull. Contexts that are not rows also give null.
      value = idx > -1 && idx < row.size() ? (String)row.get(idx) : null;
    }
    if (value == null) {
      wasNull = true;
    }
    return value;
  }

  @Override
  public boolean next() throws SQLException {
    try {
      return moveNext();
    } catch (Exception e) {
      throw new SqlException(e.getMessage());
    }
  }

  @Override
  public boolean moveNext() throws Exception
  {
    if (rows == null) {
      return false;
    }

    // rowIndex counts within the current page and rowNumber counts across pages. With three rows
    // and rowIndex at 2 the page is exhausted, and the next page is requested if nextPage is set.
    if (rowIndex < rows.size() - 1) {
      rowIndex += 1;
      rowNumber += 1;
      return true;
    }
    if (nextPage != null) {
      // The new page replaces rows and restarts at index 0, which counts as the move to its first
      // row. The column map is taken again from that row and every ColumnInfo index recomputed, so
      // positions follow the new page's map. An empty page falls through to false.
      rows = connection.fetchNextPage(this);
      rowIndex = 0;
      if (!rows.isEmpty()) {
        if (((RowData)rows.get(0)).isRow()) {
          setColumnIndexes(((RowData)rows.get(0)).getColumnIndexes());
          resolveColumnIndexes();
        }
        return true;
      }
    }

    return false;
  }

  private void setColumnIndexes(HashMap columnIndexes2)
  {
    // Stores the given map itself, not a copy.
    columnIndexes = columnIndexes2;
  }
}
