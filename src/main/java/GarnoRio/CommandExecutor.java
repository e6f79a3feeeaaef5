/*
 * Turns a parsed SQL-like command into calls on the connection's script layer and wraps the rows
 * that come back in result objects. execute is the entry point: it checks the connection, enforces
 * read-only mode and stores the resolved table name in the shared tableName field. It then sends
 * CREATE and DROP to the table script, executable commands to a procedure result builder, and all
 * other commands to executeWithResult. fetchRows is the common path: it fills an inputs Hashtable
 * from WHERE and SET columns (bindStatementParams, bindExpressionWithFlags, bindColumnValue) or
 * from procedure parameters, then runs either a configured Operation or the script file. Callers
 * must set the connection and then the command after the mode, because setMode clears the command.
 */
package GarnoRio;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class CommandExecutor
{
  /**
   * Parsed statement being run; every execution path reads it, and setMode resets it to null.
   */
  private ParsedQuery           command              = null;
  private FreshBooksConnection  connection           = null;
  /**
   * Counter for the generated "mappedname" input keys used when UseMappedInput is on; fetchRows
   * resets it to 1 so each call's keys start at mappedname1.
   */
  private int                   mappedNameIndex      = 0;
  private int                   timeout              = 60;
  /**
   * Command mode; the code compares it only with 1, which resolves the name as a table, and 4,
   * which runs the command text as a procedure call.
   */
  private int                   mode                 = 1;
  /**
   * Table name resolved by execute before dispatch; fetchRows and executeWithResult read it
   * instead of resolving it again.
   */
  private String                tableName            = null;
  public static final String    ROWS_NEXT            = "rows@next";
  public static final String    FILTER_CLIENT        = "filter@client";
  
  public void setCommand(ParsedQuery query) { this.command = query; }
  
  public int getMode() { return this.mode; }
  
  /**
   * Clears the command as well, so setCommand must be called after setMode or execute will fail on
   * the null command.
   */
  public void setMode(int mode) { this.mode = mode;this.command = null; }
  
  public int getTimeout() { return this.timeout; }
  
  public void setTimeout(int timeout) { this.timeout = timeout; }
  
  public FreshBooksConnection getConnection() { return this.connection; }
  
  public void setConnection(FreshBooksConnection connection) { this.connection = connection; }
  
  /**
   * affectedRows is a one-element out array; it is set to -1 here and only overwritten by the
   * non-query branches of executeWithResult.
   */
  public PreparedQuery execute(int flags, List<ColumnValue> params, int[] affectedRows) throws Exception
  {
    // Throws before any state is touched if the connection is missing or closed.
    checkConnection();
    this.connection.queryStartTime = System.currentTimeMillis();
	
    // On a read-only datasource only passthrough queries may bypass the SELECT-only rule; any
    // other non-SELECT statement is rejected before a script runs.
    if (this.connection.getBooleanProperty("readonly", false)) {
      if (!this.connection.isQueryPassthrough()) {
        if (this.command.asSelect() == null) {
          throw ErrorFactory.create("ExecuteException", "The read-only datasource supports only SELECT queries.", new Object[0]);
        }
      }
    }
    // Must run before fetchRows, which builds its script name from this field in every mode except
    // 4.
    this.tableName = resolveTableName();
    
    affectedRows[0] = -1;
    
    // flag 8 limits the result to the first row
    boolean singleRow = false;
    if ((flags & 0x8) != 0) singleRow = true;
    // CREATE and DROP run the table-management script and return an empty result set, leaving
    // affectedRows at -1.
    if (this.command.asCreate() != null) { createTable();return JdbcObjectFactory.createEmptyResultSet(); }
    if (this.command.asDrop() != null) { dropTable();return JdbcObjectFactory.createEmptyResultSet();
    }
    
    // Executable commands such as EXEC and CALL take the procedure path unless
    // SPResultsIncludeSchema is true, in which case they fall through to executeWithResult like
    // any other statement.
    if ((this.command.isExecutable()) && (!ConfigRegistry.properties.getBoolean("SPResultsIncludeSchema", false))) {
      List<ExecutionContext> rows = fetchRows(singleRow, flags, params);
      affectedRows[0] = -1;
      String commandText = getCommandText();
      
      // Output columns come from the procedure's declared output parameters, so the result has a
      // fixed column list even when rows is empty.
      ProcedureResultBuilder builder = new ProcedureResultBuilder(commandText, buildOutputColumns(commandText), rows, this.connection);
		
      return builder.build();
    }
	
    return executeWithResult(singleRow, flags, params, affectedRows);
  }
  
  /**
   * Needs sys_tables.rsd, either as a file in the data folder or in the schema store. Unless
   * SupportDDL is set, the script's info:methods must mention "post" (in any case) and the table
   * must not already exist; IF NOT EXISTS turns that error into a silent return. The script then
   * runs with action 1 and the table name and full query text as inputs.
   */
  private void createTable() throws Exception { String scriptName = "sys_tables.rsd";
    String scriptPath = StringUtil.combinePath(this.connection.getDataFolder(), scriptName);
    if (!new File(scriptPath).exists())
    {
      if (!this.connection.getSchemaStore().hasScript(scriptName)) {
        throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [CREATE TABLE] is not supported.", new Object[0]);
      }
    }
    CreateStatement createStatement = this.command.asCreate();
    Hashtable inputs = new Hashtable();
    inputs.put("table", createStatement.tableName);
    inputs.put("query", this.command.getText());
    if (!ConfigRegistry.properties.getBoolean("SupportDDL"))
    {
      // Only the first row of the script's table info is consulted for its methods list.
      ExecutionContext tableInfo = (ExecutionContext)this.connection.fetchTableInfo(scriptName, true).get(0);
      String methods = tableInfo.get("info:methods");
      if ((methods == null) || (!methods.toLowerCase().contains("post"))) {
        throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [CREATE TABLE] is not supported.", new Object[0]);
      }
      
      List tables = this.connection.getTables(SchemaObjectType.ST_TABLE, createStatement.tableName);
      
      if (tables.size() > 0) {
        if (createStatement.ifNotExists) return;
        throw ErrorFactory.create("ExecuteException", "The table [{0}] already exists.", new Object[] { createStatement.tableName });
      }
    }
    Operation operation = null;
    // A configured Operation registered under the bare script name takes precedence over running
    // the script file.
    if ((ConfigRegistry.scripts != null) && (ConfigRegistry.scripts.containsKey(scriptName))) {
      operation = (Operation)OperationLoader.load(ConfigRegistry.scripts.get(scriptName));
    }
    if (operation == null) {
      this.connection.executeCall(scriptName, inputs, 1, CallType.CALL_TABLE_DATA);
    } else {
      this.connection.executeScriptCall(operation, inputs, 1, CallType.CALL_TABLE_DATA);
    }
  }
  
  /**
   * Mirrors createTable for DROP TABLE: the script's methods must include "delete", a missing
   * table is an error unless IF EXISTS was given, and the script runs with action 3.
   */
  private void dropTable() throws Exception
  {
    String scriptName = "sys_tables.rsd";
    String scriptPath = StringUtil.combinePath(this.connection.getDataFolder(), scriptName);
    
    if (!new File(scriptPath).exists())
    {
      if (!this.connection.getSchemaStore().hasScript(scriptName)) {
        throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [DROP TABLE] is not supported.", new Object[0]);
      }
    }
    
    DropStatement dropStatement = this.command.asDrop();
    Hashtable inputs = new Hashtable();
    inputs.put("table", dropStatement.tableName);
    inputs.put("query", this.command.getText());
    
    if (!ConfigRegistry.properties.getBoolean("SupportDDL"))
    {
      ExecutionContext tableInfo = (ExecutionContext)this.connection.fetchTableInfo(scriptName, true).get(0);
      String methods = tableInfo.get("info:methods");
      if ((methods == null) || (!methods.toLowerCase().contains("delete"))) {
        throw ErrorFactory.create("ExecuteException", "The query cannot be executed: [DROP TABLE] is not supported.", new Object[0]);
      }
      
      List tables = this.connection.getTables(SchemaObjectType.ST_TABLE, dropStatement.tableName);
      
      // With SupportDDL on, the existence check is skipped and the script is called directly.
      if (tables.size() <= 0) {
        if (dropStatement.ifExists) return;
        throw ErrorFactory.create("ExecuteException", "The table [{0}] does not exist.", new Object[] { dropStatement.tableName });
      }
    }
    Operation operation = null;
    if ((ConfigRegistry.scripts != null) && (ConfigRegistry.scripts.containsKey(scriptName))) {
      operation = (Operation)OperationLoader.load(ConfigRegistry.scripts.get(scriptName));
    }
    if (operation == null) {
      this.connection.executeCall(scriptName, inputs, 3, CallType.CALL_TABLE_DATA);
    } else {
      this.connection.executeScriptCall(operation, inputs, 3, CallType.CALL_TABLE_DATA);
    }
  }
  
  /**
   * Builds the inputs for one script call and returns its rows. It resets paging state first, and
   * saves next-page data after the call only for reads.
   */
  private List<ExecutionContext> fetchRows(boolean singleRow, int flags, List<ColumnValue> params) throws Exception
  {
    FreshBooksConnection conn = this.connection;
    this.mappedNameIndex = 1;
    // Cleared before the call so a write or procedure call never leaves stale next-page data from
    // an earlier read.
    conn.clearNextPage();
    
    CallType callFormat = CallType.CALL_TABLE_DATA;
    // mode 4 runs the command text as a procedure call
    String name = this.mode == 4 ? getCommandText() : this.tableName;
    // Quotes are removed so the schema lookup sees the bare name.
    if (QueryBuilder.isQuoted(name)) {
      name = QueryBuilder.unquote(name);
    }
    
    // Only mode 1 non-EXEC commands resolve the name as a table; modes and EXEC resolve it as a
    // procedure.
    boolean resolveAsTable = (this.mode == 1) && (this.command.asExec() == null);
    // Single-element array used as an out parameter by resolveSchemaFile; when it comes back true,
    // the table name is also passed as the "Table" input.
    Boolean[] usesGenericScript = { Boolean.valueOf(false) };
    String scriptPath = conn.resolveSchemaFile(name, resolveAsTable, usesGenericScript);
    
    Hashtable inputs = new Hashtable();
    
    // action: 1 insert, 2 update, 3 delete, 4 deleted rows
    int action = 0;
    // Data statements bind their columns and WHERE clause; EXEC, CALL and mode 4 commands bind the
    // caller's parameters instead.
    if ((this.mode != 4) && (!this.command.isExecutable())) {
      // Unparsed text has no statement tree to bind, so it cannot run in table mode.
      if (this.command.getType() == ParsedQuery.QueryType.UNPARSED) {
        throw ErrorFactory.create("ConnectionException", "Invalid statement for the command type specified.", new Object[0]);
      }
      
      if (usesGenericScript[0].booleanValue()) inputs.put("Table", name);
      boolean bindParams = true;
      
      if (this.command.getType() == ParsedQuery.QueryType.UPDATE) {
        action = 2;
      } else if ((this.command.getType() == ParsedQuery.QueryType.INSERT) || (this.command.getType() == ParsedQuery.QueryType.UPSERT)) {
        action = 1;
      } else if (this.command.getType() == ParsedQuery.QueryType.DELETE) {
        action = 3;
      } else if (this.command.getType() == ParsedQuery.QueryType.GETDELETED) {
        action = 4;
      } else if (this.command.getType() == ParsedQuery.QueryType.CREATE) {
        action = 1;
        bindParams = false;
      } else if (this.command.getType() == ParsedQuery.QueryType.DROP) {
        action = 3;
        bindParams = false;
      }
      
      // SELECT and other read types keep action 0 and still bind their WHERE conditions here.
      if ((this.command.node != null) && (bindParams)) {
        bindStatementParams(inputs, this.command.node, params, action);
      }
    } else {
      // EXEC columns become named parameters: a leading '@' is dropped, a parameter marker is
      // replaced by the matching caller value, and any other token keeps its literal text. For
      // example, @Name = 'x' becomes the pair Name, x.
      if (this.command.asExec() != null) {
        List<ColumnValue> execParams = new ArrayList<ColumnValue>();
        for (ColumnRef column : this.command.asExec().columns) {
          String paramName = column.name;
          Object paramValue = column.value.text;
          
          if (paramName.startsWith("@")) paramName = paramName.substring(1);
          if (column.value.isParameter()) {
            ColumnValue bound = BoolParser.findValue(params, column.value.text);
            if (bound == null) {
              // A marker with no matching caller value stops the call instead of sending an empty
              // input.
              throw ErrorFactory.create("CommandException", "Unable to bind the parameter: {0}.", new Object[] { column.value.text });
            }
            paramValue = bound.value;
          }
          execParams.add(new ColumnValue(paramName, paramValue));
        }
        params = execParams;
      }
      // Positional names are mapped by zero-based index into the procedure info list. For example,
      // "@2" takes the info:name of the third entry; out-of-range indexes and names such as "1a"
      // that fail to parse keep their original name. This renames the parameter objects in place.
      List procedureInfo = this.connection.getProcedureInfo(name);
      for (ColumnValue param : params) {
        String paramName = param.name;
        if ((paramName != null) && (paramName.length() > 0)) {
          if (paramName.startsWith("@")) paramName = paramName.substring(1);
          char first;
          // positional parameter names are replaced by the procedure's parameter names
          if ((paramName.length() > 0) && ((first = paramName.charAt(0)) >= '1') && (first <= '9')) try {
              int index = Integer.parseInt(paramName);
              if (index < procedureInfo.size()) {
                param.name = ((ExecutionContext)procedureInfo.get(index)).get("info:name");
              }
            } catch (Exception ignored) {}
        }
      }
      // Replaces any inputs gathered above; entries with a null name or value are dropped.
      inputs = buildParamTable(params);
    }
    
    // In mode 4 a sys_call.rsd script, if found in the data folder or the schema store, replaces
    // the resolved script. Its path is always built under the data folder.
    if (this.mode == 4) {
      String callScript = "sys_call.rsd";
      if ((StringUtil.fileExists(StringUtil.combinePath(conn.getDataFolder(), callScript))) || (conn.getSchemaStore().hasScript(callScript))) {
        scriptPath = StringUtil.combinePath(conn.getDataFolder(), callScript);
      }
    }
    
    // Embedded connections return no rows without running any script, and so leave paging and
    // logging untouched.
    if (this.connection.isEmbedded) {
      return new ArrayList<ExecutionContext>();
    }
    
    Operation operation = null;
    // A configured Operation is looked up by the resolved script path, not by the bare name used
    // for the DDL scripts.
    if ((ConfigRegistry.scripts != null) && (ConfigRegistry.scripts.containsKey(scriptPath))) {
      operation = (Operation)OperationLoader.load(ConfigRegistry.scripts.get(scriptPath));
    }
    
    List rows;
    if (operation == null) {
      rows = conn.executeCall(scriptPath, inputs, action, callFormat);
    } else {
      rows = conn.executeScriptCall(operation, inputs, action, callFormat);
    }
    
    // Next-page data is taken from the last row and saved only for reads (action 0) and
    // deleted-row queries (action 4).
    if ((rows.size() > 0) && (callFormat != CallType.CALL_OPERATION) && ((action == 0) || (action == 4))) {
      conn.saveNextPage((ResultRow)rows.get(rows.size() - 1), inputs, scriptPath, conn.cacheState);
    }
    
    // The logged count is the full page size, taken before any single-row trimming.
    conn.logPage(flags, rows.size());
    
    // Trimming happens after paging state was saved, so the next-page data still reflects the
    // whole page.
    if ((singleRow) && (rows.size() > 1)) {
      List firstRow = new ArrayList();
      firstRow.add(rows.get(0));
      rows = firstRow;
    }
    
    return rows;
  }
  
  /**
   * Converts named parameters to string inputs; a parameter with a null name or null value is left
   * out rather than stored.
   */
  private Hashtable buildParamTable(List<ColumnValue> params) {
    Hashtable table = new Hashtable();
    for (int i = 0; i < params.size(); i++) {
      ColumnValue param = params.get(i);
      if ((param.name != null) && (param.value != null)) {
        table.put(param.name, StringUtil.stringify(param.value));
      }
    }
    return table;
  }
  
  /**
   * Fills inputs from an INSERT, UPDATE or DELETE statement's columns and WHERE clause, and
   * enforces the key-column rules for updates and deletes. Statements that take their rows from a
   * source table return with inputs unchanged.
   */
  private void bindStatementParams(Hashtable inputs, Statement2 statement, List<ColumnValue> params, int action) throws Exception
  {
    boolean hasInsertSource = ((statement instanceof InsertStatement)) && (((InsertStatement)statement).getSourceTable() != null);
    
    boolean hasUpdateSource = ((statement instanceof UpdateStatement)) && (((UpdateStatement)statement).getSourceTable() != null);
    
    boolean hasDeleteSource = ((statement instanceof DeleteStatement)) && (((DeleteStatement)statement).getSourceTable() != null);
    
    if ((hasInsertSource) || (hasUpdateSource) || (hasDeleteSource)) return;
    Hashtable schemaColumns = new Hashtable();
    Hashtable pseudoColumns = new Hashtable();
    
    boolean flexibleSchema = ConfigRegistry.properties.getBoolean("flexibleschema");
    
    // Column and pseudo-column schemas are loaded, keyed by lowercase table name and including
    // joined tables, unless both getschemainops and flexibleschema are on. Under flexibleschema a
    // lookup failure is ignored and binding continues without schema.
    if ((!ConfigRegistry.properties.getBoolean("getschemainops")) || (!flexibleSchema)) {
      try {
        schemaColumns.put(statement.tableName.toLowerCase(), this.connection.queryColumnSchema(statement.tableName, SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA, false, false));
        
        pseudoColumns.put(statement.tableName.toLowerCase(), this.connection.getPseudoColumnsFor(statement.tableName));
        
        if (statement.joins.size() > 0) {
          for (TableSource source : statement.joins) {
            schemaColumns.put(source.tableName.toLowerCase(), this.connection.queryColumnSchema(source.tableName, SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA, false, false));
            pseudoColumns.put(source.tableName.toLowerCase(), this.connection.getPseudoColumnsFor(source.tableName));
          }
        }
      } catch (Exception e) {
        if (!flexibleSchema) throw e;
      }
    }
    // SET and VALUES columns are bound only for write actions, and with allowMultiple so that
    // repeated columns collect into a list. Only plain columns with non-null value text are bound.
    if ((statement.columns != null) && (action != 0)) {
      for (ColumnRef column : statement.columns) {
        // UPDATE against a fixed schema rejects assignments to read-only columns before anything
        // is bound.
        if ((action == 2) && (!flexibleSchema)) checkReadOnlyColumn(column, (List)schemaColumns.get(statement.tableName.toLowerCase()));
        if ((column.value.text != null) && (column.kind == ColumnKind.Column))
          bindColumnValue(inputs, column.name, false, column.value, params, schemaColumns, pseudoColumns, true);
      }
    }
    ProviderProperties properties = ConfigRegistry.properties;
    boolean allowUpdateWithoutKey = properties.getBoolean("AllowUpdateWithoutKey");
    if (statement.where != null) {
      if ((action == 2) || (action == 3)) {
        String optionName = "AllowNonKeyColumnInWhereClause";
        // Non-key WHERE conditions are ignored unless AllowNonKeyColumnInWhereClause is set to
        // true; an empty setting counts as not allowed.
        boolean keyColumnsOnly = (properties.getString(optionName).equals("")) || (!properties.getBoolean(optionName));
        
        Hashtable<String, Integer> boundKeys = new Hashtable<String, Integer>();
        // boundKeys collects each distinct key column named in the WHERE clause, for the count
        // check below.
        bindExpressionWithFlags(inputs, statement.where, params, schemaColumns, pseudoColumns, keyColumnsOnly, boundKeys);
        
        if (!flexibleSchema) {
          List keyInfo = (List)schemaColumns.get(statement.tableName.toLowerCase());
          int keyCount = 0;
          for (ExecutionContext row : (List<ExecutionContext>)keyInfo) {
            if (StringUtil.toBoolean(row.get("ISKEY"), false)) {
              keyCount++;
            }
          }
          // updates and deletes must address every key column
          if ((!allowUpdateWithoutKey) && ((boundKeys.size() == 0) || (boundKeys.size() != keyCount))) {
            throw QueryException.fromCode(405);
          }
        }
      }
      else {
        bindExpression(inputs, statement.where, params, schemaColumns, pseudoColumns);
      }
    } else if ((!allowUpdateWithoutKey) && ((action == 2) || (action == 3))) {
      throw QueryException.fromCode(405);
    }
  }
  
  /**
   * Compares the column with the schema rows by name and stops at the first match. A blank
   * ISREADONLY counts as writable, and a column with no matching row passes without error.
   */
  private void checkReadOnlyColumn(ColumnRef column, List<ExecutionContext> schemaRows) throws Exception {
    boolean allowReadOnly = this.connection.getBooleanProperty("allowreadonlycolumnsinupdate", false);
    
    for (ExecutionContext row : schemaRows) {
      String columnName = row.get("COLUMN_NAME");
      String readOnlyValue = row.get("ISREADONLY");
      boolean readOnly = false;
      if ((readOnlyValue != null) && (readOnlyValue.length() > 0)) { readOnly = BooleanUtil.isTrue(readOnlyValue);
      }
      if (StringUtil.sameName(column.name, columnName)) {
        if ((readOnly) && (!allowReadOnly)) {
          throw ErrorFactory.create("ReadOnlyException", "Column [{0}] could not be updated. This column is read-only.", new Object[] { column.name });
        }
        break;
      }
    }
  }
  
  private void bindExpression(Hashtable inputs, Expression3 expression, List<ColumnValue> params, Hashtable<String, List<ExecutionContext>> schemaColumns, Hashtable<String, List<ExecutionContext>> pseudoColumns) throws Exception {
    bindExpressionWithFlags(inputs, expression, params, schemaColumns, pseudoColumns, false, null);
  }
  
  /**
   * Walks the WHERE tree. Any node that is not a ColumnExpression is cast to BinaryExpression and
   * both sides are visited, so inputs are gathered from every leaf. Only leaves with an
   * unqualified identifier on the left are bound.
   */
  private void bindExpressionWithFlags(Hashtable inputs, Expression3 expression, List<ColumnValue> params, Hashtable<String, List<ExecutionContext>> schemaColumns, Hashtable<String, List<ExecutionContext>> pseudoColumns, boolean keyColumnsOnly, Hashtable<String, Integer> boundKeys) throws Exception
  {
    boolean flexibleSchema = ConfigRegistry.properties.getBoolean("flexibleschema");
    
    if ((expression instanceof ColumnExpression)) {
      ColumnExpression condition = (ColumnExpression)expression;
      if ((condition.left.kind == TokenKind.Identifier) && (condition.reference == null || StringUtil.isEmpty(condition.reference.table))) {
        // A parameter on the left is rewritten in the parsed query into a literal token typed by
        // its value: NULL, number, boolean or quoted string. Because the new token is no longer an
        // Identifier, the final kind check then skips binding it.
        if (condition.left.isParameter())
        {
          ColumnValue param = findParameter(params, condition.left.text);
          if (param.value == null) {
            condition.left = Token.NULL_TOKEN;
          } else if (BoolParser.isNumber(param.value)) {
            condition.left = new Token(param.value + "", TokenKind.Number);
          } else if ((param.value instanceof Boolean)) {
            condition.left = new Token(param.value + "", TokenKind.Bool);
          } else
            condition.left = new Token(param.value + "", true, TokenKind.Str);
        }
        // The key check runs only on the update and delete path, where boundKeys is supplied, and
        // only with a fixed schema. It stops at the first schema column whose name matches.
        if ((!flexibleSchema) && (boundKeys != null)) {
          boolean isKey = false;
          for (ExecutionContext row : schemaColumns.get(this.command.node.tableName.toLowerCase())) {
            String columnName = QueryBuilder.getColumnName(row);
            if (condition.left.equals(columnName)) {
              isKey = QueryBuilder.isKeyColumn(row);
              if (isKey) boundKeys.put(columnName.toLowerCase(), Integer.valueOf(1));
              break;
            }
          }
          // A condition on a non-key column is dropped entirely when only key columns may be
          // bound.
          if ((keyColumnsOnly) && (!isKey)) {
            return;
          }
        }
        if (condition.left.kind == TokenKind.Identifier) {
          bindColumnValue(inputs, condition.left.text, condition.left.quoted, condition.right, params, schemaColumns, pseudoColumns, false);
        }
      }
    } else {
      BinaryExpression binary = (BinaryExpression)expression;
      bindExpressionWithFlags(inputs, binary.left, params, schemaColumns, pseudoColumns, keyColumnsOnly, boundKeys);
      bindExpressionWithFlags(inputs, binary.right, params, schemaColumns, pseudoColumns, keyColumnsOnly, boundKeys);
    }
  }
  
  /**
   * Resolves which table's schema applies to a column, validates the column, maps it to an
   * internal input name if configured, and stores the value through putParameter.
   */
  private void bindColumnValue(Hashtable inputs, String columnName, boolean quoted, Token valueToken, List<ColumnValue> params, Hashtable<String, List<ExecutionContext>> schemaColumns, Hashtable<String, List<ExecutionContext>> pseudoColumns, boolean allowMultiple) throws Exception
  {
    String table = this.command.node.tableName.toLowerCase();
	 
    boolean flexibleSchema = ConfigRegistry.properties.getBoolean("flexibleschema");
    List tableColumns = null;
    if (!flexibleSchema) {
      tableColumns = schemaColumns.get(table);
      List tablePseudoColumns = pseudoColumns.get(table);
      // A dotted name is handled in one of two ways. A quoted name with SupportHierarchyColumns
      // keeps only the part before the dot, so "Address.City" becomes "address". Otherwise the
      // prefix is treated as a table or alias: "c.Name" with alias c for Customers validates
      // against the customers schema.
      int dot = columnName.indexOf('.');
      if (dot > -1) {

        if ((quoted) && (ConfigRegistry.properties.getBoolean("SupportHierarchyColumns", false))) {
          columnName = columnName.toLowerCase().substring(0, dot);
        }
        else
        {
          // the prefix is a table name or an alias of one
          table = columnName.toLowerCase().substring(0, dot);
          Enumeration aliases = this.command.node.aliases.keys();
          while (aliases.hasMoreElements()) {
            String alias = (String)aliases.nextElement();
            if (alias.equalsIgnoreCase(table)) {
              table = ((String)this.command.node.aliases.get(alias)).toLowerCase();
              break;
            }
          }
          tableColumns = schemaColumns.get(table);
          tablePseudoColumns = pseudoColumns.get(table);
        }
      }
      
      // Validation uses the table chosen above; columnName may still carry its prefix, which
      // findColumnAttribute strips later.
      QueryBuilder.validateColumn(columnName, tableColumns, tablePseudoColumns, table);
    }
    
    String inputName = columnName;
    // With UseInternalName, the name without its '#' suffix is matched against the script schema,
    // and a non-empty InternalColumnName becomes the input key.
    if (ConfigRegistry.properties.getBoolean("UseInternalName")) {
      List scriptColumns = this.connection.getColumnSchema(table, SchemaQueryFactory.SchemaType.SYS_SCRIPT_SCHEMA);
      
      String baseName = stripHashSuffix(columnName);
      for (ExecutionContext row : (List<ExecutionContext>)scriptColumns) {
        if (StringUtil.sameName(baseName, QueryBuilder.getColumnName(row))) {
          String internalName = row.get("InternalColumnName");
          if ((internalName != null) && (internalName.length() > 0))
            inputName = internalName;
          else {
            inputName = columnName;
          }
          break;
        }
      }
    }
    
    // A parameter binds only when it is found with a non-null value and the inputs do not already
    // hold that column name.
    if (valueToken.isParameter())
    {
      ColumnValue param = findParameter(params, valueToken.text);
      if ((param != null) && (param.value != null) && (!inputs.containsKey(columnName) ))
      {
    	  putParameter(inputs, inputName, StringUtil.stringify(param.value), allowMultiple);
      }
    } else if (valueToken.kind != TokenKind.Null) {
      if (!flexibleSchema) {
        valueToken.text = convertValueType(tableColumns, columnName, valueToken.text);
      }
      putParameter(inputs, inputName, valueToken.text, allowMultiple);
    }
  }
  
  /**
   * Rewrites numeric text according to the column's TYPE_NAME. Only "double" and "decimal" are
   * converted; if parsing fails the original text is kept. Empty text or an absent schema returns
   * the value unchanged.
   */
  private String convertValueType(List<ExecutionContext> schemaRows, String columnName, String value) {
    if ((value == null) || (value.length() <= 0) || (schemaRows == null) || (schemaRows.size() <= 0)) {
      return value;
    }
    
    String typeName = findColumnAttribute(schemaRows, columnName, "TYPE_NAME");
    String converted = value;
    if ("double".equals(typeName)) {
      try {
        Double number = Double.valueOf(Double.parseDouble(converted));
        converted = StringUtil.stringify(number);
      } catch (Exception ignored) {}
    } else if ("decimal".equals(typeName)) 
    	try {
      // Parsing to BigDecimal with unlimited fraction digits avoids rounding. DecimalFormat
      // follows the default locale and reads only a leading number, so "12abc" converts to 12.
      DecimalFormat format = new DecimalFormat();
      format.setMaximumFractionDigits(Integer.MAX_VALUE);
      format.setParseBigDecimal(true);
      Number number = format.parse(converted);
      converted = StringUtil.stringify(number);
    } catch (Exception ignored) {}
    return converted;
  }
  
  /**
   * Drops any table prefix and matches the name case-insensitively. It returns "" when nothing
   * matches or on any exception, which makes convertValueType leave the value alone.
   */
  private String findColumnAttribute(List<ExecutionContext> schemaRows, String columnName, String attribute) { try { int dot = columnName.indexOf('.');
      if (dot > -1) {
        columnName = columnName.substring(dot + 1);
      }
      for (ExecutionContext row : schemaRows)
        if (columnName.equalsIgnoreCase(QueryBuilder.getColumnName(row))) return row.get(attribute);
      return "";
    } catch (Exception e) {}
    return "";
  }
  
  /**
   * Stores one input value under its key, or appends it to a list under that key. With a fixed
   * schema the '#' suffix is removed from the key. With UseMappedInput the real name is recorded
   * under "map:mappednameN" and the value goes under "mappednameN".
   */
  private void putParameter(Hashtable inputs, String name, String value, boolean allowMultiple) { Object existing;
    String key;
    if (ConfigRegistry.properties.getBoolean("flexibleschema")) {
      key = name;
    } else {
      key = stripHashSuffix(name);
    }
    if (ConfigRegistry.properties.getBoolean("UseMappedInput")) {
      inputs.put("map:mappedname" + this.mappedNameIndex, key);
      // The counter advances on every call, so mapped keys are unique within one fetch and never
      // merge into lists.
      key = "mappedname" + this.mappedNameIndex++;
    }
    
    // repeated inputs are collected into a list
    if ((inputs.containsKey(key)) && (allowMultiple)) {
      existing = inputs.get(key);
      if ((existing instanceof List)) {
        ((List)existing).add(value);
      } else {
        String previous = (String)existing;
        inputs.remove(key);
        List values = new ArrayList();
        values.add(previous);
        values.add(value);
        inputs.put(key, values);
      }
    } else {
      inputs.put(key, value);
    }
  }
  
  /**
   * Keeps the text before the first '#', so "Amount#x" becomes "Amount"; a name without '#' is
   * returned unchanged.
   */
  private String stripHashSuffix(String name) { if (name.contains("#")) return name.substring(0, name.indexOf('#'));
    return name;
  }
  
  private ColumnValue findParameter(List<ColumnValue> params, String name) { return BoolParser.findValue(params, name); }
  
  /**
   * An offline connection never includes schema. When the ResultsIncludeSchema property is set to
   * something other than "false", schema is included only for the cases tested below.
   */
  public Boolean resultsIncludeSchema() throws Exception {
    if (this.connection.isOffline()) {
      return Boolean.valueOf(false);
    }
    if ((!StringUtil.isEmpty(ConfigRegistry.properties.getString("ResultsIncludeSchema"))) && (!ConfigRegistry.properties.getString("ResultsIncludeSchema").toLowerCase().equals("false"))) {
      if (this.command.node == null) return Boolean.valueOf(false);
      if (this.command.node.tableName.equals(""))
      {
        // A table-less SELECT includes schema when its first column is SCOPE_IDENTITY or _LAST_,
        // or when the property value is "columnsonly".
        if (((this.command.asSelect() != null) && ((this.command.asSelect().columns.get(0).name.toUpperCase().equals("SCOPE_IDENTITY")) || (this.command.asSelect().columns.get(0).name.toUpperCase().equals("_LAST_")))) || (ConfigRegistry.properties.getString("ResultsIncludeSchema").toLowerCase().equals("columnsonly"))) {
      	  return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
      }
      
      if ((this.command.asSelect() != null) && (this.command.asSelect().useLastResults)) {
        return Boolean.valueOf(true); }
      // Tables whose columns are defined by script info also include schema; other tables do not.
      if (QueryBuilder.getColumnSource(this.connection.getDataFolder(), this.connection.getSchemaStore(), this.command.node.tableName) == QueryBuilderMode.FROM_SCRIPTINFO) {
        return Boolean.valueOf(true);
      }
      
      return Boolean.valueOf(false);
    }
    return Boolean.valueOf(true);
  }
  
  public Boolean requiresStatementProcessing() throws Exception
  {
    return Boolean.valueOf(ConfigRegistry.properties.getBoolean("RequiresStatementProcessing", true));
  }
  
  /**
   * Chooses among three result shapes: plain query or update results when schema is not included;
   * a schema-aware set for SELECT and GETDELETED; and an update result, after the last-results
   * bookkeeping, for every other statement.
   */
  private PreparedQuery executeWithResult(boolean singleRow, int flags, List<ColumnValue> params, int[] affectedRows)
    throws Exception
  {
    PreparedQuery result;
    if (!resultsIncludeSchema().booleanValue())
    {
      // flags 2 asks for the schema only
      if ((flags == 2) && (this.command.asSelect() != null)) {
        // Maps each lowercase table name, joined tables included, to its columns so the
        // schema-only result can describe them without fetching rows.
        Hashtable schemas = new Hashtable();
        
        if ((this.tableName != null) && (this.tableName.length() > 0)) {
          schemas.put(this.tableName.toLowerCase(), this.connection.getColumnsByMode(this.tableName, 0));
          
          if ((this.command.asSelect() != null) && (this.command.asSelect().joins.size() > 0)) {
            for (TableSource source : this.command.asSelect().joins) {
              schemas.put(source.tableName.toLowerCase(), this.connection.getColumnsByMode(source.tableName, 0));
            }
          }
        }
        
        return new SchemaResultSet(new ArrayList(), schemas, this.command, this.connection);
      }
      
      List<ExecutionContext> rows = fetchRows(singleRow, flags, params);
      
      // A first row carrying @isnonquery marks a write result. The rows are kept as the table's
      // last results, and the affected count is read from that row's affectedrows value.
      if ((rows.size() > 0) && (((ExecutionContext)rows.get(0)).get("@isnonquery") != null)) {
        this.connection.setLastResults(this.tableName, (List) rows);
        
        affectedRows[0] = BooleanUtil.toInt(((ExecutionContext)rows.get(0)).get("affectedrows"));
        
        result = new UpdateResult(new String[0], new ColumnDescriptor[0], this.connection); } else {
        // In schema-only mode only the leading schema-marker rows are returned.
        if (flags == 2) {
          rows = takeSchemaRows(rows);
        }
        result = new QueryResultSet(rows, this.command, this.connection);
        result.resultOptions = this.connection.resultOptions;
      }
    }
    else if ((this.command.asSelect() != null) || (this.command.asGetDeleted() != null)) {
      List schemaRows = new ArrayList();
      List resultRows = new ArrayList();
      Hashtable schemas = new Hashtable();
      
      if ((this.tableName != null) && (this.tableName.length() > 0)) {
        schemaRows = this.connection.getColumnsByMode(this.tableName, 0);
        schemas.put(this.tableName.toLowerCase(), schemaRows);
        
        if ((this.command.asSelect() != null) && (this.command.asSelect().joins.size() > 0)) {
          for (TableSource source : this.command.asSelect().joins) {
            schemas.put(source.tableName.toLowerCase(), this.connection.getColumnsByMode(source.tableName, 0));
          }
        }
      }
      
      // SELECT SCOPE_IDENTITY() with no table returns the rows saved by the last write, or an
      // empty set if there are none.
      if ((this.tableName.equals("")) && (this.command.asSelect() != null) && (this.command.asSelect().columns.size() == 1) && ((this.command.asSelect().columns.get(0) instanceof FunctionExpression)) && (this.command.asSelect().columns.get(0).name.toUpperCase().equals("SCOPE_IDENTITY")))
      {
        resultRows = this.connection.getLastResultsList();
        
        if (resultRows == null) { return JdbcObjectFactory.createEmptyResultSet();
        }
      } else if (this.command.asGetDeleted() != null) {
        resultRows = fetchRows(singleRow, flags, params);
        
        GetDeletedStatement getDeleted = this.command.asGetDeleted();
        if (resultRows.size() > 0) {
          String deleteBy = ((ExecutionContext)resultRows.get(0)).get("DELETEBY");
          if ((deleteBy != null) && (deleteBy.length() > 0)) {
            for (String column : StringUtil.split(deleteBy, true, ',')) {
              getDeleted.columns.add(new ColumnRef(column));
            }
          }
        }
      } else if ((flags != 2) || (schemaRows.size() == 0)) {
        if ((this.command.asSelect() != null) && (this.command.asSelect().columns.size() == 1) && (this.command.asSelect().columns.get(0).name != null) && (this.command.asSelect().columns.get(0).name.equals("*")))
        {
          // numeric references are resolved against the schema columns
          for (Assignment item : this.command.asSelect().orderByItems) {
            if ((item.token != null) && (item.token.kind == TokenKind.Number)) {
              int position = StringUtil.toInt(item.token.text, 0);
              
              if ((position > 0) && (position <= schemaRows.size())) {
                item.name = ((ExecutionContext)schemaRows.get(position - 1)).get("columnname");
              } else {
                throw ErrorFactory.create("ExecuteException", "Index out of range: The index must be between 1 and {0}.", new Object[] { Integer.valueOf(schemaRows.size()) });
              }
            }
          }
        }
        
        // Cached last results are reused when the first cached row has a value for every selected
        // column.
        if (this.command.asSelect().useLastResults) {
          resultRows = this.connection.getLastResults(this.tableName);
          if ((resultRows != null) && (resultRows.size() > 0)) {
            boolean missingColumn = false;
            ExecutionContext lastRow = (ExecutionContext)resultRows.get(0);
            for (ColumnRef column : this.command.asSelect().columns) {
              if (lastRow.get(column.name) == null) {
                missingColumn = true;
                break;
              }
            }
            if (missingColumn) {
              this.command.asSelect().useLastResults = false;
              ParsedQuery resolved = resolveCommand(this.tableName, schemaRows, lastRow);
              this.command.asSelect().where = resolved.asSelect().where;
              
              resultRows = fetchRows(singleRow, flags, params);
            }
          }
        }
        else if (this.command.asSelect().tableName.equals("")) {
          resultRows = new ArrayList();
          
          ExecutionContext row = MetadataRowFactory.create();
          row.set("X", "X");
          resultRows.add(row);
        }
        else
        {
          resultRows = fetchRows(singleRow, flags, params);
        }
      }
      
      result = new SchemaResultSet(resultRows, schemas, this.command, this.connection);
      result.resultOptions = this.connection.resultOptions;
    }
    else {
      // Write statements record their rows as the current and key result sets, clear any cached
      // query results for the table and save the rows as last results. The affected count defaults
      // to 1.
      List<ExecutionContext> rows = fetchRows(singleRow, flags, params);
      List columns = new ArrayList();
      
      QueryBuilderMode sourceType = QueryBuilder.getColumnSource(this.connection.getDataFolder(), this.connection.getSchemaStore(), this.tableName);
      if (sourceType == QueryBuilderMode.FROM_COLUMNS) {
        columns = this.connection.getColumnsOf(this.tableName);
      } else if (sourceType == QueryBuilderMode.FROM_SCRIPTINFO) {
        columns = this.connection.getColumns(this.tableName);
      }
      
      this.connection.setResultSet((List) rows, (List) columns);
      this.connection.setKeyResultSet((List) rows, (List) columns);
      if (this.connection.queryResultCache != null) this.connection.queryResultCache.invalidate(this.tableName);
      this.connection.setLastResults(this.tableName, (List) rows);
      affectedRows[0] = 1;
      
      // For writes fed from a source table, the affected count is the number of LastResultInfo
      // rows with Success = 1 in the local store; a count that cannot be parsed falls back to 1.
      if (((this.command.asInsert() != null) && (this.command.asInsert().getSourceTable() != null)) || ((this.command.asUpsert() != null) && (this.command.asUpsert().getSourceTable() != null)) || ((this.command.asUpdate() != null) && (this.command.asUpdate().getSourceTable() != null)) || ((this.command.asDelete() != null) && (this.command.asDelete().getSourceTable() != null)))
      {
        // the affected row count is read from the local result table
        this.connection.localStore.open(new ValueProvider[] { new ConnectionValueProvider(this.connection) });
        
        SqlTableManager tableManager = new SqlTableManager(this.connection.localStore.getConnection());
        
        ExecutionContext[] counts = tableManager.selectColumns("LastResultInfo", "Success = 1", "Count(*) AS count", false);
        if ((counts != null) && (counts.length > 0)) {
          affectedRows[0] = StringUtil.toInt(counts[0].get("count"), 1);
        }
        this.connection.localStore.close();
      }
      
      result = new UpdateResult(new String[0], new ColumnDescriptor[0], this.connection);
    }
    return result;
  }
  
  private List<ExecutionContext> takeSchemaRows(List<ExecutionContext> rows)
    throws FunctionException
  {
    List<ExecutionContext> schemaRows = new ArrayList<ExecutionContext>();
    for (ExecutionContext row : rows) {
      if (row.get("@isschema") == null) break;
      schemaRows.add(row);
    }
    return schemaRows;
  }
  
  private ParsedQuery resolveCommand(String table, List<ExecutionContext> schemaRows, ExecutionContext row)
  {
    return null;
  }
  
  /**
   * Builds one string column per output parameter, numbered from 0 among outputs only, with a
   * trailing '#' dropped and a default size of 2000. An output named "*" returns an empty list, so
   * no fixed columns are declared.
   */
  private List<ExecutionContext> buildOutputColumns(String procedureName) throws Exception {
    List<ExecutionContext> outputColumns = new ArrayList<ExecutionContext>();
    List procedureInfo = this.connection.getProcedureInfo(procedureName);
    int ordinal = 0;
    
    for (ExecutionContext info : (List<ExecutionContext>)procedureInfo)
    {
      if (info.get("info:type").equalsIgnoreCase("output"))
      {
        String columnName = info.get("info:name");
        
        if (columnName.equals("*")) return new ArrayList<ExecutionContext>();
        if (columnName.endsWith("#")) columnName = columnName.substring(0, columnName.length() - 1);
        String columnSize = info.get("info:columnsize");
        if ((columnSize == null) || (columnSize.length() <= 0)) columnSize = "2000";
        outputColumns.add(QueryBuilder.createColumnRow(this.connection.getCatalog(), this.connection.getSchema(), procedureName, columnName, columnSize, ordinal++, "string", false, true, null, "", "", ""));
      }
    }
    return outputColumns;
  }
  
  /**
   * Passthrough uses the parsed table if a statement exists, or "" otherwise. Mode 1, EXEC and
   * CALL use the statement's table name. Any other command gets "", so fetchRows must rely on the
   * command text instead.
   */
  private String resolveTableName()
  {
    if (this.connection.isQueryPassthrough()) {
      return this.command.node != null ? this.command.node.tableName : "";
    }
    
    if ((this.mode == 1) || (this.command.asExec() != null)) {
      return this.command.node.tableName;
    }
    if (this.command.asCall() != null) {
      return this.command.node.tableName;
    }
    return "";
  }
  
  /**
   * For EXEC the procedure name is held in the statement's tableName; CALL uses its own text, and
   * anything else uses the full query text.
   */
  private String getCommandText()
  {
    if (this.command.asExec() != null) {
      return this.command.asExec().tableName;
    }
    if (this.command.asCall() != null)
      return this.command.asCall().getText();
    return this.command.getText();
  }
  
  /**
   * Error code 240 means no connection was set, and 201 means it is set but not open.
   */
  private void checkConnection() throws Exception {
    if (this.connection == null) {
      throw QueryException.fromCode(240);
    }
    if (!this.connection.isOpen())
      throw QueryException.fromCode(201);
  }
}
