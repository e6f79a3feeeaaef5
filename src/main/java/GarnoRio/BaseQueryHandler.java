package GarnoRio;

import java.util.ArrayList;
import java.util.Vector;

/**
 * BaseQueryHandler provides core logic supporting INFORMATION_SCHEMA
 * queries
 */
abstract class BaseQueryHandler
{
  protected ConnectionInfo propertyBag;
  protected SessionHandler context;

  /**
   * Initializes the handler with the connection object
   *
   * @param handler the database handler
   * @param _propertyBag   the connection object
   */
  public void init(SessionHandler handler, ConnectionInfo _propertyBag)
  throws DatabaseException
  {
    if (_propertyBag == null) {
      throw new DatabaseException(-1,
           MessageFormatter.format("The property bag cannot be null."));
    }
    this.context = handler;
    this.propertyBag = _propertyBag;
  }

  /**
   * Executes a handled SQL text
   *
   * @param statement the SQL statement
   * @return          the result set or update count
   * @exception       DatabaseException
   */
  public Object executeStatement(StatementRequest statement, int performanceHint)
  throws DatabaseException
  {
    String sqlText = statement.getText();
    Object result = null;
    try {
      result = executeAny(statement.statement, statement.getText(), null, performanceHint);
    }
    catch (DatabaseException e) {
      if (e.getCode() == 4) {
        result = ErrorMessage.SYNTAX_ERROR.toResult(MessageFormatter.format(
          "There is an error in the SQL syntax; check the manual that corresponds to your '{0}' for the right syntax for SQL '{1}'",
          new Object[]{ProductInfo.name, sqlText}));
      }
      else {
        // throw the exception back to the client
        throw new DatabaseException(2, ExceptionUtil.messageOf(e));
      }
    }
    return result;
  }

  /**
   * Dispatch a user account action
   *
   * @param sqlText    the original SQL text
   * @param      statement a user statement
   * @return the result to the calling client
   */
  public Object dispatchStatement(String sqlText, UserStatement statement)
  throws DatabaseException
  {
    Object result = null;
    String qname = statement.getStatementType();
    if ("CREATE USER".equals(qname)) {
      result = createUserStatement(sqlText, statement);
    }
    else if ("DROP USER".equals(qname)) {
      result = dropUserStatement(sqlText, statement);
    }
    else if ("GRANT".equals(qname)) {
      result = grantStatement(sqlText, statement);
    }
    else {
      result = new DoneMessage();
    }
    return result;
  }

  /**
   * Executes an SQL text
   *
   * @param sqlText  the SQL text
   * @param hint     performance hint for the SQL text
   * @return         an Object result
   * @exception      DatabaseException
   */
  public abstract Object execute(String sqlText, String origText, int hint) throws DatabaseException;

  /**
   * Executes a select statement
   *
   * @param select the select statement
   * @param hint     performance hint for the SQL text
   * @return         an array of Objects: database name, ColumnInfo and
   *                 the resulting set
   * @exception      DatabaseException
   */
  protected abstract Object[] runSelect(String text, SelectStatement select, ArrayList<ColumnValue> columnValues, int hint)
  throws DatabaseException;

  /**
   * Executes a prepared statement
   *
   * @param call the call object
   * @param hint     performance hint for the SQL text
   * @return         an array of Objects: database name, ColumnInfo and
   *                 the resulting set
   * @exception      DatabaseException
   */
  protected abstract Object[] runPrepared(String procName, ProcedureCall call, int hint)
  throws DatabaseException;

  /**
   * Executes an update statement
   *
   * @param update the update statement
   * @return         the update count
   * @exception      DatabaseException
   */
  protected abstract int runUpdate(String text, UpdateStatement update, ArrayList<ColumnValue> columnValues)
  throws DatabaseException;

  /**
   * Executes an insert statement
   *
   * @param insert the insert statement
   * @return         the update count
   * @exception      DatabaseException
   */
  protected abstract int runInsert(String text, InsertStatement insert, ArrayList<ColumnValue> columnValues)
  throws DatabaseException;

  /**
   * Executes a delete statement
   *
   * @param text  the SQL text
   * @return      the update count
   * @exception   DatabaseException
   */
  protected abstract int runDelete(String text, DeleteStatement delete, ArrayList<ColumnValue> columnValues)
  throws DatabaseException;

  /**
   * Returns information about all the databases on the server
   *
   * @return           result set namely SHOW DATABASES
   * @exception        DatabaseException
   */
  protected Vector listDatabases()
  throws DatabaseException
  {
    Vector vDatabases = new Vector();
    String[] databases = propertyBag.getDatabases();
    for (int i = 0; (databases != null) && (i < databases.length); ++i) {
      String databaseName = databases[i];
      if (databaseName == null) {
        continue;
      }
      databaseName = databaseName.trim();
      if (databaseName.length() <= 0) {
        continue;
      }

      ResultRow row = new ResultRowImpl();
      try {
        row.put("Database", databaseName);
        vDatabases.add(row);
      }
      catch (ServiceException e1) {
        throw new DatabaseException(1,
          ExceptionUtil.messageOf(e1));
      }
    }
    return vDatabases;
  }

  /**
   * Returns the rows for the routine listing
   *
   * @param filter the name filter
   * @return               the result rows
   * @exception            DatabaseException
   */
  protected abstract Vector queryViews(Expression3 filter) throws DatabaseException;

  /**
   * Returns the rows for the status listing
   *
   * @param filter the name filter
   * @return               the result rows
   * @exception            DatabaseException
   */
  protected abstract Vector queryRoutines(Expression3 filter) throws DatabaseException;

  /**
   * Returns information about the tables in the current database.
   *
   * @param expression the filter expression
   * @return            result set with the tables
   * @exception         DatabaseException
   */
  protected abstract Vector queryTableRows(Expression3 expression, String tableName)
  throws DatabaseException;

  /**
   * Returns additional rows for the SHOW TABLES listing
   *
   * @param filter the table name filter
   * @return               the result rows
   * @exception            DatabaseException
   */
  protected abstract Vector queryTables(Expression3 filter) throws DatabaseException;

  /**
   * Returns the rows for the SHOW VIEWS listing
   *
   * @param tableName  the specified name
   * @param filter     the name filter
   * @return           the result rows
   * @exception        DatabaseException
   */
  protected abstract Vector queryColumns(String tableName, Expression3 filter)
  throws DatabaseException;

  /**
   * Returns information about all the indexes within a table in the current database.
   *
   * @param name       the specified table name
   * @param filter     the column name filter
   * @return           result set namely SHOW INDEXES
   * @exception        DatabaseException
   */
  protected abstract Vector queryIndexes(String name, Expression3 filter)
  throws DatabaseException;

  /**
   * Returns information of all the columns within a table in the current database.
   *
   * @param tableName  the specified table name
   * @param filter     the column name filter
   * @return           result set namely SHOW COLUMNS FROM {table}
   * @exception        DatabaseException
   */
  protected abstract Vector queryStatus(String tableName, Expression3 filter)
  throws DatabaseException;

  /**
   * Returns information about all the tables in the current database.
   *
   * @param filter     the table name filter
   * @return            result set namely SHOW TABLE STATUS
   * @exception         DatabaseException
   */
  protected Vector listTableStatus(FilterExpression filter)
  throws DatabaseException
  {
    Vector vInfoRows = queryTableRows(filter, null);
    Vector vTableRows = new Vector();

    for (int i = 0; (i < vInfoRows.size()); ++i) {
      ResultRow row = (ResultRow)vInfoRows.get(i);
      ResultRow outRow = new ResultRowImpl();
      try {
        outRow.put("NAME", row.get("TableName"));
        outRow.put("ENGINE", "InnoDB");
        outRow.put("COMMENT", "");
        if (TokenUtil.matchesRow(filter, row, "TableName")) {
          vTableRows.add(outRow);
        }
      }
      catch (ServiceException e1) {
        throw new DatabaseException(2,
          ExceptionUtil.messageOf(e1));
      }
    }
    return vTableRows;
  }

  /**
   * Execute an SQL text that queries the information schema for variables
   *
   * @param prefix the prefix for the variable name
   * @param filter the filter for the variable name
   * @return             result set with all the variable values
   * @exception          DatabaseException
   */
  protected Vector listVariables(String prefix, FilterExpression filter)
  throws DatabaseException
  {
    PropertyBag bag = selectSession(prefix);
    String[] varNames = bag.keys();
    Vector vNames = new Vector();
    TokenUtil.filterNames(varNames, filter, vNames);

    Vector vRows = new Vector();
    for (int i = 0; i < vNames.size(); ++i) {
      String itemName = (String)vNames.get(i);
      String itemValue = bag.get(itemName);
      if (itemValue != null) {
        ResultRow row = new ResultRowImpl();
        try {
          row.put("VARIABLE_NAME", itemName);
          row.put("VALUE", itemValue);
          vRows.add(row);
        }
        catch (ServiceException e1) {
          throw new DatabaseException(1,
            ExceptionUtil.messageOf(e1));
        }
      }
    }
    return vRows;
  }

  /**
   * Show the CREATE TABLE statement that can recreate the table.
   *
   * @param tableName the table name
   * @return           result set namely SHOW CREATE TABLE {table}
   * @exception        DatabaseException
   */
  protected ResultRow showCreateTable(String tableName)
  throws DatabaseException
  {
    ResultRowImpl row = new ResultRowImpl();

    Vector vColumns = queryStatus(tableName, (FilterExpression)null);
    StringBuilder text = new StringBuilder();
    text.append("CREATE TABLE `").append(tableName).append("` (");
    StringBuilder pkCols = new StringBuilder();
    String lb = "\n";
    String tab = "  ";
    String comma = ",";

    for (int i = 0; (i < vColumns.size()); ++i) {
      ResultRow tblrow = ((ResultRow)vColumns.get(i));
      try {
        String colName = tblrow.get("FIELD");
        String typeName = tblrow.get("TYPE");
        int dataLength = StringUtil.toInt(tblrow.get("COLUMNSIZE"), 0);
        boolean isPK = ((tblrow.get("KEY").indexOf("PRI")) > -1);

        if (isPK && dataLength > 255) {
          dataLength = 255;
        }

        boolean isNotNull = StringUtil.toBoolean(tblrow.get("NULL"), false);
        isNotNull = (!isNotNull);
        String notnull = isNotNull ? "NOT NULL" : "";
        String increment = "";

        if (i > 0) {
          text.append(comma);
        }

        text.append(lb).append(tab);
        text.append("`").append(colName).append("`");
        text.append(" ").append(typeName);
        if (notnull != "") {
          text.append(" ").append(notnull);
        }
        if (increment != "") {
          text.append(" ").append(increment);
        }
        if (isPK) {
          if (pkCols.length() > 0) {
            pkCols.append(", ");
          }
          pkCols.append("`").append(colName).append("`");
        }
      }
      catch (ServiceException e1) {
        throw new DatabaseException(1,
          ExceptionUtil.messageOf(e1));
      }
    }

    if (pkCols.length() > 0) {
      text.append(", ")
        .append(lb)
        .append(tab)
        .append("PRIMARY KEY(")
        .append(pkCols.toString())
        .append(")")
        ;
    }
    text.append(lb)
      .append(")  DEFAULT CHARSET=utf8")
      ;

    try {
      row.put("CREATE_TABLE", text.toString());
      return row;
    }
    catch (ServiceException e1) {
      throw new DatabaseException(1,
        ExceptionUtil.messageOf(e1));
    }
  }

  /**
   * Handles a grant statement
   *
   * @param sqlText    the original SQL text
   * @param update     a parsed GRANT statement
   * @return           never returns, the statement is not supported
   * @exception        DatabaseException
   */
  protected Object grantStatement(String sqlText, UserStatement update)
  throws DatabaseException
  {
    throw new DatabaseException(2,
      MessageFormatter.format("The SQL statement '{0}' is not supported.", new Object[]{sqlText}));
  }

  /**
   * Creates a user name
   *
   * @param sqlText    the original SQL text
   * @param update     a parsed CREATE USER statement
   * @return           never returns, the statement is not supported
   * @exception        DatabaseException
   */
  protected Object createUserStatement(String sqlText, UserStatement update)
  throws DatabaseException
  {
    throw new DatabaseException(2,
      MessageFormatter.format("The SQL statement '{0}' is not supported.", new Object[]{sqlText}));
  }

  /**
   * Drops a user name
   *
   * @param sqlText    the original SQL text
   * @param update     a parsed DROP USER statement
   * @return           never returns, the statement is not supported
   * @exception        DatabaseException
   */
  protected Object dropUserStatement(String sqlText, UserStatement update)
  throws DatabaseException
  {
    throw new DatabaseException(2,
      MessageFormatter.format("The SQL statement '{0}' is not supported.", new Object[]{sqlText}));
  }

  /**
   * Build a select result object
   *
   * @param sqlText  the original SQL
   * @param select     the SelectStatement statement
   * @return           the result to send to the client
   * @exception        DatabaseException
   */
  private InfoMessage buildSelectResult(String sqlText, SelectStatement select, ArrayList<ColumnValue> columnValues, int hint)
  throws DatabaseException
  {
    InfoMessage result = null;
    if (select != null && select.isFunctionQuery() && SessionFunctions.isSpecial(select.functionName)) {
      result = functionResult(select.functionName);
    }
    else {
      Object resultObjects[] = runSelect(sqlText, select, columnValues, hint);
      try {
        String database = (String)resultObjects[0];
        ColumnInfo[] colInfo = (ColumnInfo[])resultObjects[1];
        if (resultObjects[2] instanceof PreparedQuery) {
          PreparedQuery table = (PreparedQuery)resultObjects[2];
          result = new InfoMessage(database, colInfo, table);
        }
        else {
          Vector vRows = (Vector)resultObjects[2];
          result = new InfoMessage(database, colInfo, vRows);
        }
      }
      catch (Exception ex) {
        throw new DatabaseException(2, ExceptionUtil.messageOf(ex));
      }
    }
    return result;
  }

  /**
   * Build an update result object
   *
   * @param sqlText  the original SQL
   * @param update     the update statement
   * @return           the result to send to the client
   * @exception        DatabaseException
   */
  private Object buildUpdateResult(String sqlText, UpdateStatement update, ArrayList<ColumnValue> columnValues)
  throws DatabaseException
  {
    Object result = null;
    if (sqlText == null) {
      throw new DatabaseException(4,
          MessageFormatter.format("The SQL text cannot be null."));
    }
    else {
      int recordCount = runUpdate(sqlText, update, columnValues);

      // create a result object with update count
      result = new DoneMessage(recordCount, 0, 0, "");
    }
    return result;
  }

  /**
   * Build an insert result object
   *
   * @param sqlText  the original SQL
   * @param insert     the insert statement
   * @return           the result to the client
   * @exception        DatabaseException
   */
  private Object buildInsertResult(String sqlText, InsertStatement insert, ArrayList<ColumnValue> columnValues)
  throws DatabaseException
  {
    Object result = null;
    if (sqlText == null) {
      throw new DatabaseException(4,
          MessageFormatter.format("The SQL text cannot be null."));
    }
    else {
      int recordCount = runInsert(sqlText, insert, columnValues);

      // create a result object with update count
      result = new DoneMessage(recordCount, 0, 0, "");
    }
    return result;
  }

  /**
   * Build a delete result object
   *
   * @param sqlText  the original SQL
   * @param delete     the delete statement
   * @return           the result to the client
   * @exception        DatabaseException
   */
  private Object buildDeleteResult(String sqlText, DeleteStatement delete, ArrayList<ColumnValue> columnValues)
  throws DatabaseException
  {
    Object result = null;
    if (sqlText == null) {
      throw new DatabaseException(4,
          MessageFormatter.format("The SQL text cannot be null."));
    }
    else {
      int recordCount = runDelete(sqlText, delete, columnValues);

      // create a result object with update count
      result = new DoneMessage(recordCount, 0, 0, "");
    }
    return result;
  }

  /**
   * Checks the type of a table command and returns a specific result type
   *
   * @param queryStatement a command statement
   * @param sqlText   the original SQL statement
   * @return          result to send to the client
   * @exception       DatabaseException
   */
  private InfoMessage dispatchQuery(CommandStatement queryStatement, String sqlText)
  throws DatabaseException
  {
    int queryType = queryStatement.getType();

    // switch on the type
    switch (queryType) {
      case 10:
        return databasesResult(queryStatement.filter);

      case 32:
        return tableStatusResult( queryStatement.getTable(), queryStatement.getDatabase(), queryStatement.filter);

      case 15:
        return tableStatusResult(queryStatement.filter);

      case 17:
        return indexesResult(queryStatement.name, queryStatement.filter);

      case 33:
        return tablesResult(queryStatement.getTable(), queryStatement.getDatabase(), queryStatement.filter);

      case 4:
        return columnsResult(queryStatement.getDatabase(), queryStatement.name, queryStatement.filter);

      case 8:
        return showCreateResult(queryStatement.name);

      case 2:
        return charsetsResult(queryStatement.filter);

      case 3:
        return collationsResult(queryStatement.filter);

      case 35:
        return variablesResult(queryStatement.getDatabase(), queryStatement.filter);

      case 25:
        return routinesResult(queryStatement.filter);

      case 34:
        return viewsResult(queryStatement.name, queryStatement.filter);

      case 31:
        if (StringUtil.equalsIgnoreCase("SESSION", queryStatement.getDatabase())) {
          return sessionResult(queryStatement.filter);
        }
        break;

      case 36:
        return emptyResult();

    }

    // the query type is not supported, throw an exception
    throw new DatabaseException(4,
      MessageFormatter.format("The SQL statement '{0}' is not supported.", new Object[]{sqlText}));
  }

  /**
   * Execute and return the result from a prepared statement
   *
   * @param call      the prepared statement
   * @param hint      a performance hint
   * @return          result to send to the client
   * @exception       DatabaseException
   */
  private Object executePrepared(PreparedCall call, int hint)
  throws DatabaseException
  {
    Object result = null;
    Object resultObjects[] = runPrepared(call.getName(), call, hint);
    try {
      String database = (String)resultObjects[0];
      ColumnInfo[] colInfo = (ColumnInfo[])resultObjects[1];
      if (colInfo.length == 0) {
        result = new DoneMessage();
      }
      else {
        Vector vRows = (Vector)resultObjects[2];
        result = new InfoMessage(database, colInfo, vRows);
      }
    }
    catch (Exception ex) {
      throw new DatabaseException(2, ExceptionUtil.messageOf(ex));
    }
    return result;
  }

  /**
   * Execute a CALL statement
   *
   * @param call  the call statement
   * @param hint  a performance hint
   * @return      result to send to the client
   * @exception   DatabaseException
   */
  private Object executeCall(CallStatement call, int hint)
  throws DatabaseException
  {
    Object result = null;
    try {
      result = columnsResult(null, call.name, (FilterExpression)call.where);
    }
    catch (Exception ex) {
      throw new DatabaseException(2, ExceptionUtil.messageOf(ex));
    }
    return result;
  }

  /**
   * Sets a list of variables for the current session
   *
   * @param stmtParser the variable parser
   * @return            a result object
   * @exception         DatabaseException
   */
  private Object setVariables(SetStatementParser stmtParser)
  throws DatabaseException
  {
    for (int i = 0; i < stmtParser.getCount(); ++i) {
      String varprefix = stmtParser.getScope(i);
      String varname = stmtParser.getName(i);
      String varvalue = stmtParser.getValue(i);

      // get the property bag for the scope
      PropertyBag bag = selectSession(varprefix);

      // what kind of set statement did we get?
      if (varprefix == "@") {
        bag.set(varname, varvalue);
      }
      else if (varname.equalsIgnoreCase("NAMES")) {
        String[] refs = varvalue.split("\\.");
        String char_charset = "";
        String char_coll = "";
        if (refs.length == 1) {
          char_charset = refs[0];
        }
        else if (refs.length == 2) {
          char_charset = refs[0];
          char_coll = refs[1];
        }
        bag.set(PropertyBag.CHARACTER_SET_CLIENT, char_charset);
        bag.set(PropertyBag.COLLATION_CONNECTION, char_coll.length() > 0 ? char_coll : char_charset);
        bag.set(PropertyBag.CHARACTER_SET_RESULTS, char_charset);
      }
      else if (varname.equalsIgnoreCase("CHARACTER SET")) {
        String char_charset = varvalue;
        bag.set(PropertyBag.CHARACTER_SET_CLIENT, char_charset);
        bag.set(PropertyBag.COLLATION_CONNECTION, char_charset);
        bag.set(PropertyBag.CHARACTER_SET_RESULTS, "utf8"); // always UTF-8
      }
      else if (varname.equalsIgnoreCase("TRANSACTION")) {
        // ignored
      }
      else {
        boolean isNamePresent = bag.contains(varname);
        if (!isNamePresent) {
          throw new DatabaseException(2,
            MessageFormatter.format("The variable '{0}' cannot be found.", new Object[]{varname}));
        }
        bag.set(varname, varvalue);
      }
    }
    return new DoneMessage();
  }

  /**
   * Show the value of a variable for the current session
   *
   * @param prefix     the prefix of the variable
   * @param varName    the variable name
   * @return           a result object
   * @exception        DatabaseException
   */
  private InfoMessage showVariable(String prefix, String varName)
  throws DatabaseException
  {
    InfoMessage result = null;
    ColumnInfo[] colInfo = ColumnDefinitions.variableColumns(varName);
    PropertyBag bag = selectSession(prefix);
    String value = bag.get(varName);
    if (value != null) {
      ResultRow row = new ResultRowImpl();
      try {
        row.put(varName, value);
      }
      catch (ServiceException e1) {
        throw new DatabaseException(1,
          ExceptionUtil.messageOf(e1));
      }
      result = new InfoMessage("", colInfo, row);
    }
    else {
      result = new InfoMessage("", colInfo);
    }
    return result;
  }

  /**
   * Show the function value for the current session
   *
   * @param funcName   the function name
   * @return           a result object
   * @exception        DatabaseException
   */
  private InfoMessage functionResult(String funcName)
  throws DatabaseException
  {
    if (funcName == null) {
      throw new DatabaseException(3,
        MessageFormatter.format("The function name cannot be null."));
    }

    InfoMessage message = null;
    ColumnInfo[] colInfo = null;
    if (StringUtil.equalsIgnoreCase(SessionFunctions.SPECIAL_FUNCTION, funcName)) {
      colInfo = ColumnDefinitions.FUNCTION_COLUMNS;
    }
    else {
      colInfo = ColumnDefinitions.functionColumns(funcName);
    }
    String value = SessionFunctions.evaluate(funcName, propertyBag);
    if (value != null) {
      ResultRow row = new ResultRowImpl();
      try {
        row.put(funcName, value);
      }
      catch (ServiceException e1) {
        throw new DatabaseException(1,
          ExceptionUtil.messageOf(e1));
      }
      message = new InfoMessage("", colInfo, row);
    }
    else {
      message = new InfoMessage("", colInfo);
    }
    return message;
  }

  /**
   * Execute a CHARSETS query to send a character set result to the client
   *
   */
  private InfoMessage charsetsResult(FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_2 = ColumnDefinitions.CHARSET_COLUMNS;
    String[] s = new String[CharsetInfo.ALL.length];
    for (int i = 0; i < CharsetInfo.ALL.length; ++i) {
      s[i] = CharsetInfo.ALL[i].getCharset();
    }
    Vector v2 = new Vector();
    TokenUtil.filterNames(s, filter, v2);

    Vector rows = new Vector();
    for (int i = 0; i < v2.size(); ++i) {
      String charset = (String)v2.get(i);
      CharsetInfo info = CharsetInfo.findCharset(charset);
      if (info != null) {
        ResultRow row = new ResultRowImpl();
        try {
          row.put("CHARSET", info.getCharset());
          row.put("DESCRIPTION", info.getDescription());
          row.put("DEFAULT_COLLATION", "" + info.getCollation());
          row.put("MAXLEN", "" + info.getMaxLength());
          rows.add(row);
        }
        catch (ServiceException e1) {
          throw new DatabaseException(1,
            ExceptionUtil.messageOf(e1));
        }
      }
    }
    return new InfoMessage("INFORMATION_SCHEMA", colInfos_2, rows);
  }

  /**
   * Execute a COLLATIONS query to send a collation result to the client
   *
   */
  private InfoMessage collationsResult(FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_5 = ColumnDefinitions.COLLATION_COLUMNS;
    String[] ss = new String[CharsetInfo.ALL.length];
    for (int i = 0; i < CharsetInfo.ALL.length; ++i) {
      ss[i] = CharsetInfo.ALL[i].getCollation();
    }
    Vector v5 = new Vector();
    TokenUtil.filterNames(ss, filter, v5);

    Vector rows5 = new Vector();
    for (int i = 0; i < v5.size(); ++i) {
      String collation = (String)v5.get(i);
      CharsetInfo info5 = CharsetInfo.findCollation(collation);
      if (info5 != null) {
        ResultRow row5 = new ResultRowImpl();
        try {
          row5.put("COLLATION", info5.getCollation());
          row5.put("CHARSET", info5.getCharset());
          row5.put("ID", "" + info5.getId());
          row5.put("DEFAULT", info5.isDefault() ? "Yes" : "No");
          row5.put("COMPILED", info5.isCompiled() ? "Yes" : "No");
          row5.put("SORTLEN", "" + info5.getSortLength());
          rows5.add(row5);
        }
        catch (ServiceException e5) {
          throw new DatabaseException(1,
            ExceptionUtil.messageOf(e5));
        }
      }
    }
    return new InfoMessage("INFORMATION_SCHEMA", colInfos_5, rows5);
  }

  /**
   * Execute a SHOW COLUMNS query to send a column definition result to the client
   *
   */
  private InfoMessage columnsResult(String full_flag, String tableName, FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_1 = ColumnDefinitions.listColumns(full_flag == null ? false : full_flag.equalsIgnoreCase("FULL"));
    Vector resultRows = queryStatus(tableName, filter);
    resultRows.removeIf(row -> !TokenUtil.matchesRow(filter, (ExecutionContext)row, "ColumnName"));
    return new InfoMessage(propertyBag.getDatabase(), colInfos_1, resultRows);
  }

  /**
   * Execute a SHOW INDEXES query to send an answer to the client
   *
   */
  private InfoMessage indexesResult(String tableName, FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_1 = ColumnDefinitions.TABLE_NAME_COLUMNS;
    Vector resultRows = queryIndexes(tableName, filter);
    return new InfoMessage(propertyBag.getDatabase(), colInfos_1, resultRows);
  }

  /**
   * Execute a SHOW VIEWS query to send an answer to the client
   *
   */
  private InfoMessage viewsResult(String infoSchemaDb, FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_1 = ColumnDefinitions.TABLE_NAME_COLUMNS;
    Vector resultRows = queryColumns(infoSchemaDb, filter);
    return new InfoMessage(propertyBag.getDatabase(), colInfos_1, resultRows);
  }

  /**
   * Execute a SHOW ROUTINES query to send an answer to the client
   *
   */
  private InfoMessage routinesResult(FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_1 = ColumnDefinitions.ROUTINE_COLUMNS;
    Vector resultRows = queryViews(filter);
    return new InfoMessage(propertyBag.getDatabase(), colInfos_1, resultRows);
  }

  /**
   * Execute a status query to send an answer to the client
   *
   * @param filter     the filter expression
   * @return           a result object
   * @exception        DatabaseException
   */
  private InfoMessage tableStatusResult(FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_1 = ColumnDefinitions.STATUS_COLUMNS;
    Vector resultRows = queryRoutines(filter);
    return new InfoMessage(propertyBag.getDatabase(), colInfos_1, resultRows);
  }

  /**
   * Execute a SHOW DATABASES query to send an answer to the client
   *
   */
  private InfoMessage databasesResult(FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_1 = ColumnDefinitions.listColumns("Database", "Database", "Database");
    Vector resultRows = listDatabases();
    resultRows.removeIf(row -> !TokenUtil.matchesRow(filter, (ExecutionContext)row, "Database"));
    return new InfoMessage("INFORMATION_SCHEMA", colInfos_1, resultRows);
  }

  /**
   * Build an CREATE TABLE result object
   *
   * @param tableName  the table name
   * @return            a result object
   * @exception         DatabaseException
   */
  private InfoMessage showCreateResult(String tableName)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_1 = ColumnDefinitions.SHOW_CREATE_COLUMNS;
    ResultRow resultRow = showCreateTable(tableName);
    return new InfoMessage(propertyBag.getDatabase(), colInfos_1, resultRow);
  }

  /**
   * Build an SHOW TABLES result object
   *
   * @param infoSchema the information schema table name to use
   * @param typeFilter the SQL filter expression: FULL or empty
   * @param filter     the value filter
   * @return           the table list
   * @exception        DatabaseException
   */
  private InfoMessage tablesResult(String infoSchema, String typeFilter, FilterExpression filter)
  throws DatabaseException
  {
    String columnName_3 = "Tables_in_" + propertyBag.getDatabase();
    ColumnInfo[] colInfos_3 = ColumnDefinitions.listColumns(typeFilter == null ? false : typeFilter.equalsIgnoreCase("FULL"),
      "TableName", columnName_3, columnName_3);

    // list all tables
    Vector vTableRows = queryTableRows(filter, null);

    // append the additional rows
    Vector vViews = queryTables(filter);
    if ((vViews != null) && (vViews.size() > 0)) {
      vTableRows.addAll(vViews);
    }
    vTableRows.removeIf(row -> !TokenUtil.matchesRow(filter, (ExecutionContext)row, "TableName"));

    return new InfoMessage("INFORMATION_SCHEMA", colInfos_3, vTableRows);
  }

  /**
   * Build an SHOW TABLE STATUS result object
   *
   * @param infoSchema the information schema table name to use
   * @param typeFilter the SQL filter expression: FULL or empty
   * @param filter     the value filter
   * @return           the status result set
   * @exception        DatabaseException
   */
  private InfoMessage tableStatusResult(String infoSchema, String typeFilter, FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_2 = ColumnDefinitions.TABLE_STATUS_COLUMNS;

    // list all tables and their status
    Vector vTableRows = listTableStatus(filter);
    return new InfoMessage("INFORMATION_SCHEMA", colInfos_2, vTableRows);
  }

  /**
   * Build an SHOW VARIABLES result object
   *
   * @param prefix the prefix to use
   * @param filter the value filter
   * @return       the variable list result set
   * @exception    DatabaseException
   */
  private InfoMessage variablesResult(String prefix, FilterExpression filter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_2 = ColumnDefinitions.VARIABLE_COLUMNS;

    // list variables
    Vector vRows = listVariables(prefix, filter);
    return new InfoMessage("INFORMATION_SCHEMA", colInfos_2, vRows);
  }

  /**
   * Build an empty result object
   *
   * @return     a result object with no messages or rows
   * @exception  DatabaseException
   */
  private InfoMessage emptyResult()
  throws DatabaseException
  {
    ColumnInfo[] colInfos_1 = ColumnDefinitions.EMPTY_COLUMNS;
    Vector resultRows = new Vector();
    return new InfoMessage("", colInfos_1, resultRows);
  }

  /**
   * Build a session result object
   *
   * @param dummyFilter  the extra filter
   * @return             a result object
   * @exception          DatabaseException
   */
  private InfoMessage sessionResult(FilterExpression dummyFilter)
  throws DatabaseException
  {
    ColumnInfo[] colInfos_2 = ColumnDefinitions.SESSION_COLUMNS;
    Vector rows = new Vector();
    return new InfoMessage("INFORMATION_SCHEMA", colInfos_2, rows);
  }

  /**
   * Build a result with the given SQL statement and performance hint
   *
   * @param sqlStatement      the parsed SQL statement
   * @param hint            a performance hint
   * @return                a result object
   * @exception             DatabaseException
   */
  Object executeAny(Statement2 sqlStatement, String sqlText, ArrayList<ColumnValue> columnValues, int hint)
    throws DatabaseException
  {
    Object result = null;
    if (sqlStatement instanceof SelectStatement) {
      SelectStatement select = (SelectStatement)sqlStatement;
      result = buildSelectResult(sqlText, select, columnValues, hint);
    }
    else if (sqlStatement instanceof UpdateStatement) {
      UpdateStatement update = (UpdateStatement)sqlStatement;
      result = buildUpdateResult(sqlText, update, columnValues);
    }
    else if (sqlStatement instanceof InsertStatement) {
      InsertStatement insert = (InsertStatement)sqlStatement;
      result = buildInsertResult(sqlText, insert, columnValues);
    }
    else if (sqlStatement instanceof DeleteStatement) {
      DeleteStatement delete = (DeleteStatement)sqlStatement;
      result = buildDeleteResult(sqlText, delete, columnValues);
    }
    else if (sqlStatement instanceof CommandStatement) {
      result = dispatchQuery((CommandStatement)sqlStatement, sqlText);
    }
    else if (sqlStatement instanceof SetStatementParser) {
      result = setVariables ((SetStatementParser)sqlStatement);
    }
    else if (sqlStatement instanceof VariableCommand) {
      VariableCommand varcmd = (VariableCommand)sqlStatement;
      result = showVariable(varcmd.getName(), varcmd.getValue());
    }
    else if (sqlStatement instanceof UserStatement) {
      result = unsupportedStatement((UserStatement)sqlStatement);
    }
    else if (sqlStatement instanceof PreparedCall) {
      result = executePrepared((PreparedCall)sqlStatement, hint);
    }
    else if (sqlStatement instanceof CallStatement) {
      result = executeCall((CallStatement)sqlStatement, hint);
    }
    else { // default result
      result = new DoneMessage();
    }
    return result;
  }

  protected String getVariable(String variable)
  throws DatabaseException
  {
    PropertyBag bag = selectSession((String)null);
    if (bag == null) {
      bag = selectSession("GLOBAL");
    }
    if (bag != null && bag.contains(variable)) {
      return bag.get(variable);
    }
    else {
      throw new DatabaseException(1,
        MessageFormatter.format("The variable '{0}' cannot be found.", new Object[]{variable}));
    }
  }

  protected Object unsupportedStatement(UserStatement stmt)
  {
    return new DoneMessage();
  }

  private PropertyBag selectSession(String scope)
  {
    // the session bag, or the global bag for the GLOBAL scope
    PropertyBag bag = propertyBag.getSession();
    if (scope != null && scope.equalsIgnoreCase("GLOBAL")) {
      bag = propertyBag.getGlobal();
    }
    return bag;
  }

}
