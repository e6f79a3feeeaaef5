/*
 * Serves schema metadata and runs SQL for one connection holder, using the session state in
 * propertyBag (selected database, connection key, session key) for every database-bound call.
 * Statements are parsed, bound to an open connection found by database and connection key, and
 * executed through executeWithConnection. SELECTs on an INFORMATION_SCHEMA-qualified name skip the
 * database and build virtual rows in listMetadata from table, view, column and index lists. For
 * the TABLES and VIEWS virtual tables, listMetadata may switch propertyBag's selected database
 * once per database and restore it to INFORMATION_SCHEMA after the loop. Stored procedures are run
 * by matching the caller's values to the procedure's IN parameters, then reading every row as
 * text.
 */
package GarnoRio;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The list hooks that reach the connection first require a selected database through
 * functionResult, then pass the session's connection key to the ConnectionHolder and turn any
 * failure into a code 2 DatabaseException. queryColumns, queryViews and queryRoutines answer with
 * an empty Vector and never touch the connection.
 */
class SchemaMetadataProvider extends BaseQueryHandler {

    /** Database connection. */
    private ConnectionHolder connection;

    /**
     * Creates an instance.
     */
    public SchemaMetadataProvider(ConnectionHolder connection) {
        super();
        this.connection = connection;
    }

    @Override
    public Object execute(String tableName, String database, int flags) throws DatabaseException {
        try {
            // queryStatus rejects a blank database or table name; because the call is inside the
            // try, those errors also come out as the code 4 message below.
            Vector vector = queryStatus(tableName, null);
            // filterRows takes an array, so the status rows are copied out of the Vector first.
            ExecutionContext[] rows = new ExecutionContext[vector.size()];
            for (int i = 0; i < vector.size(); i++)
                rows[i] = (ExecutionContext) vector.get(i);
            // The variable now holds a fresh Vector that filterRows fills, using the ColumnName
            // key, with the rows to turn into columns.
            vector = new Vector();
            SqlQueryUtil.filterRows(rows, "ColumnName", null, vector);

            ColumnInfo[] columns = new ColumnInfo[vector.size()];
            for (int i = 0; i < vector.size(); i++) {
                // A null column argument keeps each row's own ColumnName as the label.
                columns[i] = buildColumnInfo((ExecutionContext) vector.get(i), null, flags);
            }
            ItemList itemList = new ItemList(columns);
            return itemList;
        } catch (Exception e) {
            throw new DatabaseException(4, MessageFormatter.format("Cannot list fields for table"));
        }
    }

    /**
     * @see SqlCommandExecutor#queryTableRows(Expression3, String)
     */
    @Override
    protected Vector queryTableRows(Expression3 where, String database) throws DatabaseException {
        // The database argument is overwritten with the session's selected database, so the
        // "TABLES" string listMetadata passes has no effect on which tables are listed.
        database = propertyBag.getDatabase();
        // Fails with "No database selected." before the connection is touched.
        functionResult(database);

        try {
            String sessionKey = propertyBag.getConnectionKey();
            return connection.getTableList(database, sessionKey);
        } catch (Exception e) {
            // Every failure from the holder is reported as code 2 with the text from
            // CompressionException.describe.
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }
    }

    /**
     * @see SqlCommandExecutor#queryTables(Expression3)
     */
    @Override
    protected Vector queryTables(Expression3 where) throws DatabaseException {
        // The rows from getViewList are what listMetadata treats as views; it formats them as
        // views for VIEWS and appends them to the table rows for TABLES and COLUMNS.
        String database = propertyBag.getDatabase();
        functionResult(database);

        try {
            String sessionKey = propertyBag.getConnectionKey();
            return connection.getViewList(database, sessionKey, null);
        } catch (Exception e) {
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }
    }

    /**
     * @see SqlCommandExecutor#queryColumns(String, Expression3)
     */
    @Override
    protected Vector queryColumns(String tableName, Expression3 where) throws DatabaseException {
        // Column metadata is not served here; listMetadata and execute read columns through
        // queryStatus.
        return new Vector();
    }

    /**
     * @see SqlCommandExecutor#queryIndexes(String, Expression3)
     */
    @Override
    protected Vector queryIndexes(String tableName, Expression3 where) throws DatabaseException {
        String database = propertyBag.getDatabase();
        functionResult(database);
        // A blank table name fails with "table cannot be found" before the holder is asked.
        showCreateResult(tableName);

        try {
            String sessionKey = propertyBag.getConnectionKey();
            // The STATISTICS branch of listMetadata reads these rows by the keys column_name,
            // key_name and seq_in_index.
            return connection.getIndexStatus(database, tableName, sessionKey);
        } catch (Exception e) {
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }
    }

    /**
     * @see SqlCommandExecutor#queryStatus(String, Expression3)
     */
    @Override
    protected Vector queryStatus(String tableName, Expression3 where) throws DatabaseException {
        String database = propertyBag.getDatabase();
        functionResult(database);
        // The where argument is not passed on, so callers filter the returned rows themselves.
        showCreateResult(tableName);

        try {
            String sessionKey = propertyBag.getConnectionKey();
            // The returned rows carry TableName, ColumnName, IsKey, IsNullable, DataType and
            // ColumnSize, which buildColumnRow, buildColumnInfo and the STATISTICS branch read.
            return connection.getColumnList(database, tableName, sessionKey);
        } catch (Exception e) {
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }
    }

    /**
     * @see SqlCommandExecutor#runSelect(String, SelectStatement, ArrayList, int)
     */
    @Override
    protected Object[] runSelect(String commandText,
            SelectStatement statement,
            ArrayList<ColumnValue> parameters,
            int cs) throws DatabaseException {
        // The result array is always three slots: [0] the database (or the session key for virtual
        // tables), [1] the column descriptions, [2] the reader or the Vector of virtual rows.
        String database = propertyBag.getDatabase();
        functionResult(database);

        Object reader = null;
        ColumnInfo[] columns = null;

        // Only a dotted name has a schema part, taken as element 0 of splitLastDot; for
        // "INFORMATION_SCHEMA.TABLES" the code uses element 0 as the schema and element 1 as the
        // virtual table name.
        String object = statement.tableName.indexOf('.') < 0 ? null : TokenUtil.splitLastDot(statement.tableName)[0];

        // The match ignores case, so only names qualified by INFORMATION_SCHEMA in any casing take
        // the virtual path; plain and other-schema names are executed.
        if ((object == null) ||
                !object.equalsIgnoreCase("INFORMATION_SCHEMA")) {
            // Query.
            reader = executeStatement(commandText, parameters);
            // A reader that is not a BaseResultSet yields an empty column array rather than an
            // error.
            columns = readColumnMetadata((PreparedQuery) reader, cs);
        } else {
            // Create virtual table.
            database = TokenUtil.splitLastDot(statement.tableName)[1];
            // The schema part is passed as catalog; the GROUP BY items become the keys for
            // duplicate removal; the session key decides which databases TABLES and VIEWS cover.
            Object filter = listMetadata(object, database,
                    statement.columns,
                    statement.where,
                    statement.groupByItems,
                    propertyBag.getSessionKey());
            // The column layout comes from TableRegistry for the virtual table name, not from the
            // rows listMetadata built.
            columns =
                    buildColumns(database, statement.columns, cs);
            // In the virtual path slot [0] of the result carries the session key instead of a
            // database name.
            database = propertyBag.getSessionKey();
            reader = filter;
        }

        // Create the result.
        Object[] result = new Object[3];
        result[0] = database;
        result[1] = columns;
        result[2] = reader;
        return result;
    }

    /**
     * @see SqlCommandExecutor#runPrepared(String, ProcedureCall, int)
     */
    @Override
    protected Object[] runPrepared(String commandText,
            ProcedureCall call,
            int cs) throws DatabaseException {
        // Verify database.
        String database = propertyBag.getDatabase();
        // A procedure call needs a selected database like every other statement.
        functionResult(database);

        // Create results.
        String name = call.getName();
        if (name == null) {
            // A null name is rejected with code 4, unlike the code 2 errors the lookup and
            // execution raise.
            throw new DatabaseException(4,
                    MessageFormatter.format("The procedure name cannot be null."));
        }
        // Matches the supplied values to the procedure's IN parameters and executes it.
        PreparedQuery reader = executeWithParams(name, call.getParameters());
        ColumnInfo[] columns = readColumnMetadata(reader, cs);
        // Unlike runSelect, the rows are read to the end here and slot [2] holds a Vector of text
        // rows rather than a live reader.
        Vector rows = readRows(columns, reader, cs);
        return new Object[]{database, columns, rows};
    }

    /**
     * @see SqlCommandExecutor#runUpdate(String, UpdateStatement, ArrayList)
     */
    @Override
    protected int runUpdate(String commandText,
            UpdateStatement statement,
            ArrayList<ColumnValue> parameters) throws DatabaseException {
        // The statement object is not used; the raw text is parsed and run, and the reader's
        // affected-row count is the result.
        PreparedQuery reader = executeStatement(commandText, parameters);
        return reader.getRecordsAffected();
    }

    /**
     * @see SqlCommandExecutor#runInsert(String, InsertStatement, ArrayList)
     */
    @Override
    protected int runInsert(String commandText,
            InsertStatement statement,
            ArrayList<ColumnValue> parameters) throws DatabaseException {
        // Same path as runUpdate: parse, execute in mode 1, return the affected-row count.
        PreparedQuery reader = executeStatement(commandText, parameters);
        return reader.getRecordsAffected();
    }

    /**
     * @see SqlCommandExecutor#runDelete(String, DeleteStatement, ArrayList)
     */
    @Override
    protected int runDelete(String commandText,
            DeleteStatement statement,
            ArrayList<ColumnValue> parameters) throws DatabaseException {
        // Same path as runUpdate: parse, execute in mode 1, return the affected-row count.
        PreparedQuery reader = executeStatement(commandText, parameters);
        return reader.getRecordsAffected();
    }

    /**
     * @see SqlCommandExecutor#queryViews(Expression3)
     */
    @Override
    protected Vector queryViews(Expression3 where) throws DatabaseException {
        return new Vector();
    }

    /**
     * @see SqlCommandExecutor#queryRoutines(Expression3)
     */
    @Override
    protected Vector queryRoutines(Expression3 where) throws DatabaseException {
        return new Vector();
    }

    /**
     * Execute a statement and return its reader.
     */
    private PreparedQuery executeStatement(String commandText,
            ArrayList<ColumnValue> parameters) throws DatabaseException {
        ParsedQuery command;
        try {
            // Exactly one statement is parsed from the text; a parse failure becomes a code 2
            // error.
            command = ParsedQuery.parseOne(commandText);
        } catch (Exception e) {
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }
        // Mode 1 is used for plain statements; executeWithParams uses mode 4 for procedure calls.
        return executeWithConnection(command, 1, parameters);
    }

    /**
     * Execute a command and return its reader.
     */
    private PreparedQuery executeWithConnection(ParsedQuery command,
            int commandType,
            ArrayList<ColumnValue> parameters) throws DatabaseException {
        String database = propertyBag.getDatabase();
        functionResult(database);

        // The open connection is found by the selected database and the session's connection key;
        // none found means "The connection is not open."
        FreshBooksConnection cnn = connection.findConnection(database,
                propertyBag.getConnectionKey());
        if (cnn == null) {
            throw new DatabaseException(2,
                    MessageFormatter.format("The connection is not open."));
        }

        // The CommandExecutor carries the connection, mode and command; QueryExecutor2 gets it as
        // its state with the mode copied and batchSize set to 0.
        CommandExecutor executor = new CommandExecutor();
        executor.setConnection(cnn);
        executor.setMode(commandType);
        executor.setCommand(command);
        QueryExecutor2 imp = new QueryExecutor2(cnn);
        imp.state = executor;
        imp.mode = executor.getMode();
        imp.batchSize = 0;

        // Parameters are attached only when at least one is given; a null or empty list leaves
        // QueryExecutor2 without any set.
        if (parameters != null && parameters.size() > 0) {
            imp.setParameters(parameters);
        }

        try {
            // Any execution failure becomes a code 2 error carrying the described cause.
            return imp.execute(command);
        } catch (Exception e) {
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }
    }

    /**
     * Execute a command and return its reader.
     */
    private PreparedQuery executeWithParams(String name, Vector parameters) throws DatabaseException {
        String database = propertyBag.getDatabase();
        functionResult(database);

        FreshBooksConnection cnn = connection.findConnection(database,
                propertyBag.getConnectionKey());
        if (cnn == null) {
            throw new DatabaseException(2,
                    MessageFormatter.format("The connection is not open."));
        }

        List params = null;
        try {
            // The procedure's parameter rows are read from the live connection; a failure there is
            // code 2.
            params = cnn.getProcedureParameters(name);
        } catch (Exception e) {
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }

        int length = 0;
        Vector pcol = new Vector();
        if (params != null) {
            // Keeps, in list order, the names of rows whose direction equals "IN" exactly
            // (case-sensitive); rows whose values cannot be read are skipped without error.
            for (Iterator i = params.iterator(); i.hasNext(); ) {
                ExecutionContext row = (ExecutionContext) i.next();
                try {
                    Object dir = row.getValue("direction");
                    if ("IN".equals(dir)) {
                        pcol.add(row.getValue("parametername"));
                    }
                } catch (FunctionException e) {
                    // Ignore.
                }
            }
        }

        // Verify the number of parameters defined.
        length = pcol.size();
        // The number of IN parameters must equal the number of values supplied, a null Vector
        // counting as zero; for IN @a, @b plus an OUT @c, exactly two values are required.
        if (length != (parameters == null ? 0 : parameters.size()))
            throw new DatabaseException(2,
                    MessageFormatter.format("The number of parameters specified is not valid."));

        // Set execution parameters.
        ArrayList<ColumnValue> pvals = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            String pname = (String) pcol.get(i);
            // Values are matched by position and bound only for names starting with "@", which is
            // stripped; with names ["@id", "x"] and values ["5", "7"] only ("id", "5") is bound
            // and "7" is dropped.
            if (!StringUtil.isBlank(pname) && pname.startsWith("@")) {
                // Set the parameter value.
                String value = (String) parameters.get(i);
                pvals.add(new ColumnValue(pname.substring(1), value));
            }
        }

        // The procedure name itself is parsed as the command text and run in mode 4 with the bound
        // values.
        ParsedQuery command = ParsedQuery.parseOne(name);
        return executeWithConnection(command, 4, pvals);
    }

    /**
     * Build columns.
     */
    private static ColumnInfo[] buildColumns(String table,
            ArrayList<ColumnRef> columns,
            int cs) throws DatabaseException {
        ColumnInfo columnStatus = null;

        // The column layout is registered by table name; an unknown name fails with code 2.
        ColumnInfo[] status = TableRegistry.getColumns(table);
        if (status == null) {
            throw new DatabaseException(2,
                    MessageFormatter.format("The table '{0}' cannot be found.",
                            new Object[]{table}));
        }

        // Check if all columns are specified.
        if (columns != null) {
            // A "*" anywhere in the list, even next to other columns, switches to all registered
            // columns.
            for (int i = 0; i < columns.size(); i++) {
                ColumnRef expr = columns.get(i);
                if (expr.name.equals("*")) {
                    columns = null;
                    break;
                }
            }
        }

        // Specified columns.
        ColumnInfo[] result;
        // A null column list also selects every registered column, in registry order, each passed
        // through ColumnInfo.copy.
        if (columns == null) {
            // All columns.
            result = new ColumnInfo[status.length];
            for (int i = 0; i < status.length; i++)
                result[i] = ColumnInfo.copy(status[i]);
        } else {
            result = new ColumnInfo[columns.size()];
            for (int i = 0; i < columns.size(); i++) {
                columnStatus = null;
                ColumnRef expr = columns.get(i);

                // A constant column is not looked up; it gets a description named by its alias
                // built from fixed arguments.
                if (expr.kind == ColumnKind.Constant) {
                    columnStatus = new ColumnInfo(
                            expr.alias, "", "", expr.alias, "",
                            83, 15,
                            253, 1, 0);
                } else {
                    String columnName = expr.name;
                    // Names match ignoring case and the first match in registry order wins.
                    columnStatus = findColumn(status, columnName);
                    if (columnStatus != null) {
                        // When the alias differs from the column name, the description is
                        // relabelled with the alias.
                        if (columnName != null && !columnName.equals(expr.alias))
                            columnStatus = ColumnInfo.withAlias(columnStatus,
                                    expr.alias, expr.alias);
                    }
                }
                // An unmatched column name stops the whole build with code 2 naming the column and
                // the table.
                if (columnStatus == null)
                    throw new DatabaseException(2,
                            MessageFormatter.format("The column '{0}' cannot be found in table '{1}'.",
                                    new Object[]{expr.name, table}));
                result[i] = ColumnInfo.copy(columnStatus);
            }
        }
        return result;
    }

    /**
     * Finds the column.
     */
    private static ColumnInfo findColumn(ColumnInfo[] status, String columnName) {
        // Linear scan, case-insensitive; returns null when no column matches.
        for (int i = 0; i < status.length; i++) {
            if (columnName.equalsIgnoreCase(status[i].getName()))
                return status[i];
        }
        return null;
    }

    /**
     * Read column metadata describing the columns being queried.
     */
    private static ColumnInfo[] readColumnMetadata(PreparedQuery reader,
            int cs) throws DatabaseException {
        // Fake results.
        if (!(reader instanceof BaseResultSet))
            return new ColumnInfo[0];

        try {
            // Read metadata.
            BaseResultSet imp = (BaseResultSet) reader;
            // A null metadata object gives zero columns, so the loop below does not run.
            ResultSetMetaDataImpl metaDataImp = (ResultSetMetaDataImpl) imp.getMetaData();
            int colCount = metaDataImp == null ? 0 : metaDataImp.getColumnCount();
            ColumnInfo[] columns = new ColumnInfo[colCount];

            // Build columns
            for (int i = 1; i <= colCount; i++) {
                // When the driver supplies a per-column table its keys are used; otherwise the
                // standard ResultSetMetaData is read.
                Hashtable metadata = metaDataImp.getColumnMetadata(i);
                String label = "";
                String extra = "";
                String catalogName = "";
                String columnName = "";
                String originTableName = "";
                int dt = 0;
                int length = 0;
                int scale = 0;
                boolean nullable = true;
                boolean key = false;
                boolean primaryKey = false;
                boolean autoIncrement = false;
                if (metadata != null) {
                    // Basic properties.
                    label = metadata.get("COLUMN_NAME").toString();
                    // The normalized label also serves as the column name and the extra value; the
                    // table name also fills the catalog argument.
                    label = StringUtil.normalizeIdentifier(label);
                    columnName = label;
                    extra = columnName;
                    dt = DataTypes.typeCode((String) metadata.get("TYPE_NAME"));
                    originTableName = (String) metadata.get("TABLE_NAME");
                    catalogName = originTableName;
                    // Size and scale parse with a fallback of 0, so a non-numeric value gives 0
                    // rather than an error.
                    if (metadata.get("COLUMN_SIZE") != null)
                        length = StringUtil.parseIntOrDefault(
                                metadata.get("COLUMN_SIZE").toString(), 0);

                    // Additional properties.
                    if (metadata.get("NUMERICSCALE") != null)
                        scale = StringUtil.parseIntOrDefault(
                                metadata.get("NUMERICSCALE").toString(), 0);
                    // Missing IS_NULLABLE leaves the default true; a present value counts as
                    // nullable only when it equals "YES" ignoring case.
                    if (metadata.get("IS_NULLABLE") != null)
                        nullable = metadata.get("IS_NULLABLE").toString().equalsIgnoreCase("YES");
                    // ISKEY marks a key only when it equals "True" ignoring case.
                    if (metadata.get("ISKEY") != null)
                        key = ((String) metadata.get("ISKEY".toString())).equalsIgnoreCase("True");
                    if (metadata.get("IS_AUTOINCREMENT") != null)
                        autoIncrement = metadata.get("IS_AUTOINCREMENT").toString().equalsIgnoreCase("YES");
                    // Primary key always mirrors the key flag in this path.
                    primaryKey = key;
                } else {
                    // Get the JDBC result set metadata.
                    ResultSetMetaData rsmd = imp.getMetaData();
                    label = rsmd.getColumnName(i);
                    dt = DataTypes.typeCode(QueryBuilder.typeName(rsmd.getColumnType(i)));
                    originTableName = rsmd.getTableName(i);
                    length = rsmd.getColumnDisplaySize(i);
                    scale = rsmd.getScale(i);
                    nullable = rsmd.isNullable(i) == ResultSetMetaData.columnNullable;
                    key = false;
                    autoIncrement = rsmd.isAutoIncrement(i);
                    columnName = label;
                    extra = label;
                    catalogName = originTableName;
                    primaryKey = key;
                }

                // Build the column.
                int flags = 0;
                flags |= nullable ? 0 : 1;
                flags |= key ? 2 : 0;
                flags |= autoIncrement ? 0x200 : 0;
                flags |= primaryKey ? 4 : 0;
                // Every column gets the same charset id cs.
                columns[i - 1] = new ColumnInfo(label, catalogName, originTableName,
                        columnName, extra,
                        cs, length, dt, flags, scale);
            }
            return columns;
        } catch (Exception e) {
            // Any failure, including the casts above, is reported as code 2.
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }
    }

    /**
     * Read rows from reader.
     */
    private static Vector readRows(ColumnInfo[] columns,
            PreparedQuery reader,
            int cs) throws DatabaseException {
        String text = null;
        Vector rows = new Vector();

        try {
            // Reads to the end of the reader; values are fetched with 1-based getObject on the
            // reader cast to BaseResultSet.
            while (reader.moveNext()) {
                ResultRowImpl row = new ResultRowImpl();
                for (int i = 0; i < columns.length; i++) {
                    ColumnInfo status = columns[i];
                    String label = status.getLabel();
                    int dt = status.getType();
                    Object obj = ((BaseResultSet) reader).getObject(i + 1);
                    // The type codes listed in the switch go through formatDateValue; all others
                    // use toString. A null value stays null in both cases.
                    switch (dt) {
                        case 7:
                        case 10:
                        case 11:
                        case 12:
                            text = formatDateValue(obj, null);
                            break;
                        default:
                            text = toStringValue(obj, null);
                            break;
                    }
                    // Add to list.
                    row.put(label, text);
                }

                // Add row.
                rows.add(row);
            }
        } catch (Exception e) {
            throw new DatabaseException(2,
                    CompressionException.describe(e));
        }
        return rows;
    }

    /**
     * Checks if the database name is not blank.
     */
    private static void functionResult(String database) throws DatabaseException {
        // A blank database name means no database is selected and stops the call with code 2.
        if (StringUtil.isBlank(database)) {
            throw new DatabaseException(2,
                    MessageFormatter.format("No database selected."));
        }
    }

    /**
     * Checks if the table name is not blank.
     */
    private static void showCreateResult(String tableName) throws DatabaseException {
        // The message embeds the blank table name itself.
        if (StringUtil.isBlank(tableName)) {
            throw new DatabaseException(2,
                    MessageFormatter.format("The table '{0}' cannot be found.",
                            new Object[]{tableName}));
        }
    }

    /**
     * Format a date value.
     */
    private static String formatDateValue(Object obj, String def) {
        String text = def;
        if (obj != null) {
            // The value must be a Date; any other type throws here, and readRows turns that into a
            // code 2 error.
            Date value = (Date) obj;
            FormatterRegistry provider = new FormatterRegistry(value);
            // The pattern gives text like 2000-01-31 13:05:09 in 24-hour time.
            text = provider.format("yyyy-MM-dd HH:mm:ss");
        }
        return text;
    }

    /**
     * Returns a string value.
     */
    private static String toStringValue(Object obj, String def) {
        // Null gives the default, which readRows passes as null.
        String text = def;
        if (obj != null)
            text = obj.toString();
        return text;
    }

    /**
     * Add constants and aliases.
     */
    private ExecutionContext applyColumnAliases(
            String source,
            ExecutionContext row,
            ArrayList<ColumnRef> columns) throws FunctionException {
        // Add TABLE_SCHEMA values.
        row.setValue("TABLE_SCHEMA", source);

        // Add constants
        for (int i = 0; columns != null && i < columns.size(); i++) {
            // TABLE_SCHEMA was set above from source before this loop, overwriting the schema the
            // row builders chose.
            ColumnRef column = columns.get(i);
            // A constant with an alias gets its literal text; a constant without an alias falls
            // through to the name/alias test.
            if (column.kind == ColumnKind.Constant && column.alias != null) {
                row.setValue(column.alias, column.value.text);
            }
            // Copy original column to the new column alias.
            else if (!column.name.equals(column.alias)) {
                // The value is copied under the alias and also kept under its original name.
                row.setValue(column.alias, row.getValue(column.name));
            }
        }

        return row;
    }

    /**
     * Removes duplicate rows.
     */
    private void removeDuplicateRows(Vector rows, ArrayList<Token> columns) throws FunctionException {
        // An empty key list keeps every row.
        if (columns.size() == 0)
            return;

        // Load values.
        Vector all = new Vector();
        // For each row the values of the key columns form a tuple that is compared with the tuples
        // of rows already kept.
        for (int i = 0; i < rows.size(); i++) {
            ExecutionContext row = (ExecutionContext) rows.get(i);
            String[] values = new String[columns.size()];
            for (int j = 0; j < columns.size(); j++) {
                Token expr = columns.get(j);
                values[j] = row.getValue(expr.text);
            }

            // Find duplicates.
            boolean duplicate = false;
            for (int j = 0; j < all.size(); j++) {
                String[] row2 = (String[]) all.get(j);
                boolean same = true;
                for (int k = 0; k < row2.length; k++) {
                    // Tuples must match on every key value; the first row with a given tuple is
                    // kept.
                    if (!row2[k].equals(values[k])) {
                        same = false;
                        break;
                    }
                }
                if (same) {
                    duplicate = true;
                    break;
                }
            }

            if (duplicate) {
                // Removing in place shifts the next row into slot i, so i is stepped back to avoid
                // skipping it; keys (db1,t), (db2,t), (db1,t) drop only the third row.
                rows.removeElementAt(i);
                i--;
            } else
                all.add(values);
        }
    }

    /**
     * List metadata related to the specified table.
     */
    private Vector listMetadata(String catalog,
            String table,
            ArrayList<ColumnRef> columns,
            Expression3 where,
            ArrayList<Token> orderBy,
            String sessionKey) throws DatabaseException {
        // The virtual table name is matched ignoring case; an unknown name returns an empty
        // Vector.
        Vector result = new Vector();
        String schemaName = catalog;

        try {
            if (table.equalsIgnoreCase("TABLES")) {
                // Check if all databases are listed.
                if (schemaName.equalsIgnoreCase("INFORMATION_SCHEMA")) {
                    String[] databases = null;
                    // A blank session key lists every known database; otherwise only the session
                    // key is used as the database name.
                    if (StringUtil.isBlank(sessionKey))
                        databases = propertyBag.getDatabaseNames();
                    else {
                        databases = new String[1];
                        databases[0] = sessionKey;
                    }

                    for (int ii = 0; ii < databases.length; ii++) {
                        // The queries read the selected database from propertyBag, so each pass
                        // first selects the database and its schema info.
                        propertyBag.selectDatabase(databases[ii]);
                        propertyBag.setSchemaInfo(connection.lookupDatabase(databases[ii]).getSchemaInfo());

                        // TABLES lists both tables and views; views pass through buildTableRow
                        // too, which marks them VIEW only if their TABLE_TYPE value is "VIEW".
                        Vector rows = queryTableRows(null, "TABLES");
                        rows.addAll(queryTables(null));
                        for (int i = 0; i < rows.size(); i++) {
                            ExecutionContext row = buildTableRow((ExecutionContext) rows.get(i),
                                    propertyBag.getDatabase(), propertyBag.getTimeSource());
                            row = applyColumnAliases(databases[ii], row, columns);
                            // The WHERE clause is checked against each finished row, with
                            // TABLE_NAME as the name column.
                            if (SqlQueryUtil.matchesRow(where, row, "TABLE_NAME"))
                                result.add(row);
                        }
                    }

                    // Remove duplicate rows.
                    removeDuplicateRows(result, orderBy);

                    // Get back the initial session information.
                    propertyBag.restoreDatabase("INFORMATION_SCHEMA");
                } else {
                    // Outside INFORMATION_SCHEMA only the current database's tables are listed,
                    // without views or duplicate removal.
                    Vector rows = queryTableRows(null, "TABLES");
                    for (int i = 0; i < rows.size(); i++) {
                        ExecutionContext row = buildTableRow((ExecutionContext) rows.get(i),
                                propertyBag.getDatabase(), propertyBag.getTimeSource());
                        row = applyColumnAliases(sessionKey, row, columns);
                        if (SqlQueryUtil.matchesRow(where, row, "TABLE_NAME"))
                            result.add(row);
                    }
                }
            } else if (table.equalsIgnoreCase("VIEWS")) {
                // Check if all databases are listed.
                if (schemaName.equalsIgnoreCase("INFORMATION_SCHEMA")) {
                    String[] databases = null;
                    if (StringUtil.isBlank(sessionKey))
                        databases = propertyBag.getDatabaseNames();
                    else {
                        databases = new String[1];
                        databases[0] = sessionKey;
                    }

                    for (int ii = 0; ii < databases.length; ii++) {
                        propertyBag.selectDatabase(databases[ii]);
                        propertyBag.setSchemaInfo(connection.lookupDatabase(databases[ii]).getSchemaInfo());

                        // VIEWS uses only the view list, formatted by buildViewRow.
                        Vector rows = queryTables(null);
                        for (int i = 0; i < rows.size(); i++) {
                            ExecutionContext row = buildViewRow((ExecutionContext) rows.get(i), propertyBag.getDatabase());
                            row = applyColumnAliases(databases[ii], row, columns);
                            if (SqlQueryUtil.matchesRow(where, row, "TABLE_NAME"))
                                result.add(row);
                        }
                    }

                    // Remove duplicate rows.
                    removeDuplicateRows(result, orderBy);

                    // Get back the initial session information.
                    propertyBag.restoreDatabase("INFORMATION_SCHEMA");
                } else {
                    // Only the current database's views, without duplicate removal.
                    Vector rows = queryTables(null);
                    for (int i = 0; i < rows.size(); i++) {
                        ExecutionContext row = buildViewRow((ExecutionContext) rows.get(i),
                                propertyBag.getDatabase());
                        row = applyColumnAliases(sessionKey, row, columns);
                        if (SqlQueryUtil.matchesRow(where, row, "TABLE_NAME"))
                            result.add(row);
                    }
                }
            } else if (table.equalsIgnoreCase("COLUMNS")) {
                // Get metadata for all tables and views.
                Vector rows = queryTableRows(null, "TABLES");
                Vector views = queryTables(null);
                if ((views != null) && (views.size() > 0))
                    rows.addAll(views);

                for (int i = 0; i < rows.size(); i++) {
                    ExecutionContext row = (ExecutionContext) rows.get(i);
                    String ti = "";
                    // An unreadable TableName leaves ti null, which is passed to queryStatus as
                    // the table name.
                    try {
                        ti = StringUtil.defaultIfBlank(row.getValue("TableName"), "");
                    } catch (Exception e) {
                        ti = null;
                    }

                    // Get status rows.
                    Vector statusRows = queryStatus(ti, where);
                    for (int j = 0; j < statusRows.size(); j++) {
                        row = (ExecutionContext)
                                statusRows.get(j);
                        // j gives the 1-based ORDINAL_POSITION within the table.
                        row = buildColumnRow(row, j, propertyBag.getDatabase());
                        row = applyColumnAliases(sessionKey, row, columns);
                        if (SqlQueryUtil.matchesRow(where, row, "COLUMN_NAME"))
                            result.add(row);
                    }
                }
            } else if (table.equalsIgnoreCase("STATISTICS")) {
                Vector rows = null;
                String[] tables = null;
                // Table and schema are taken from equality tests in the WHERE clause; the schema
                // falls back from TABLE_SCHEMA to TABLE_SCHEM.
                String tableName = SqlQueryUtil.findValue(where, "TABLE_NAME", this);
                String sn = SqlQueryUtil.findValue(where, "TABLE_SCHEMA", this);
                if (StringHelper.isBlank(sn))
                    sn = SqlQueryUtil.findValue(where, "TABLE_SCHEM", this);
                // Without a TABLE_NAME value every table of the current database is scanned; views
                // are not included.
                if (StringHelper.isBlank(tableName)) {
                    rows = queryTableRows(null, "TABLES");
                    tables = new String[rows.size()];
                    for (int i = 0; i < rows.size(); i++) {
                        ExecutionContext row = (ExecutionContext) rows.get(i);
                        tables[i] = (String) row.getValue("TableName");
                    }
                } else {
                    tables = new String[1];
                    tables[0] = tableName;
                }

                for (int i = 0; i < tables.length; i++) {
                    tableName = tables[i];
                    Vector statusRows = queryStatus(tableName, where);
                    Vector indexRows = queryIndexes(tableName, null);
                    int part = 0;
                    // Only key columns produce rows; part counts the key columns seen so far in
                    // the current table.
                    for (int j = 0; j < statusRows.size(); j++) {
                        ExecutionContext status = (ExecutionContext) statusRows.get(j);
                        String isKey = (String) status.getValue("IsKey");
                        if (isKey == null) isKey = "";
                        if (isKey.toUpperCase().equals("TRUE")) {
                            part++; // Part in the index
                            ExecutionContext row = MetadataRowFactory.createRow();
                            // Catalog, schema, index name and sequence are written under both
                            // INFORMATION_SCHEMA and JDBC-style names.
                            row.setValue("TABLE_CATALOG", "def");
                            row.setValue("TABLE_CAT", "def");
                            row.setValue("TABLE_SCHEMA", sn);
                            row.setValue("TABLE_SCHEM", sn);
                            row.setValue("TABLE_NAME", status.getValue("TableName"));
                            String cn = (String) status.getValue("ColumnName");
                            row.setValue("COLUMN_NAME", cn);
                            boolean found = false;
                            // The first index row whose column_name matches, ignoring case,
                            // supplies the index name and the sequence number.
                            if ((indexRows != null) && (indexRows.size() > 0)) {
                                for (int ii = 0; ii < indexRows.size(); ii++) {
                                    ExecutionContext index = (ExecutionContext) indexRows.get(ii);
                                    if (cn.equalsIgnoreCase((String) index.getValue("column_name"))) {
                                        row.setValue("INDEX_NAME", index.getValue("key_name"));
                                        row.setValue("PK_NAME", index.getValue("key_name"));
                                        row.setValue("SEQ_IN_INDEX", index.getValue("seq_in_index"));
                                        row.setValue("ORDINAL_POSITION", index.getValue("seq_in_index"));
                                        row.setValue("KEY_SEQ", index.getValue("seq_in_index"));
                                        found = true;
                                        break;
                                    }
                                }
                            }
                            // With no matching index row a PRIMARY index is assumed, with part as
                            // the sequence; key columns id and code then get 1 and 2.
                            if (!found) {
                                row.setValue("SEQ_IN_INDEX", "" + part);
                                row.setValue("ORDINAL_POSITION", "" + part);
                                row.setValue("KEY_SEQ", "" + part);
                                row.setValue("INDEX_NAME", "PRIMARY");
                                row.setValue("PK_NAME", "PRIMARY");
                            }
                            result.add(row);
                        }
                    }
                }
            } else if (table.equalsIgnoreCase("SCHEMATA")) {
                // Get database names.
                String[] databases = propertyBag.getDatabaseNames();
                // The charset for fixed id 33 supplies the default charset and collation names for
                // every schema row.
                CharsetInfo cs = CharsetInfo.forId(33);

                // Build rows.
                for (int i = 0; i < databases.length; i++) {
                    ExecutionContext row = MetadataRowFactory.createRow();
                    row.setValue("CATALOG_NAME", "def");
                    row.setValue("SCHEMA_NAME", databases[i]);
                    row.setValue("DEFAULT_CHARACTER_SET_NAME", cs.getCharsetName());
                    row.setValue("DEFAULT_COLLATION_NAME", cs.getCollationName());
                    if (SqlQueryUtil.matchesRow(where, row, "SCHEMA_NAME"))
                        result.add(row);
                }
            }
        } catch (FunctionException e) {
            // Only FunctionException is caught and reported as code 1; DatabaseException from the
            // query hooks passes through unchanged.
            throw new DatabaseException(1,
                    CompressionException.describe(e));
        }

        return result;
    }

    /**
     * Build table row.
     */
    private static ExecutionContext buildTableRow(ExecutionContext row,
            String database,
            TimeSource timeSource) throws FunctionException {
        String text = null;

        // TABLE_SCHEMA
        ExecutionContext newRow = MetadataRowFactory.createRow();
        // TABLE_SCHEMA comes from SchemaName, falling back to the given database when it is blank
        // or cannot be read.
        newRow.setValue("TABLE_CATALOG", "def");
        try {
            text = StringUtil.defaultIfBlank((String) row.getValue("SchemaName"), "");
        } catch (Exception e) {
            text = "";
        }
        if ("".equals(text))
            text = database;
        newRow.setValue("TABLE_SCHEMA", text);
        // TABLE_NAME.
        text = StringUtil.defaultIfBlank((String) row.getValue("TableName"), "");
        newRow.setValue("TABLE_NAME", text);
        // Table type.
        text = "VIEW".equals(row.getValue("TABLE_TYPE")) ? "VIEW" : "BASE TABLE";
        newRow.setValue("TABLE_TYPE", text);
        // Engine.
        newRow.setValue("ENGINE", "MEMORY");
        // Version.
        newRow.setValue("VERSION", "10");
        // Format.
        newRow.setValue("ROW_FORMAT", "Fixed");
        // Row Count.
        newRow.setValue("TABLE_ROWS", "0");
        // Average row length.
        newRow.setValue("AVG_ROW_LENGTH", "4096");
        // Data length.
        newRow.setValue("DATA_LENGTH", "0");
        // Max data length.
        newRow.setValue("MAX_DATA_LENGTH", "16384");
        // Index length
        newRow.setValue("INDEX_LENGTH", "0");
        // Free data
        newRow.setValue("DATA_FREE", "0");
        // Create time
        newRow.setValue("CREATE_TIME", timeSource.getValue());
        // Collation
        newRow.setValue("TABLE_COLLATION", "utf8_general_ci");
        // Options
        newRow.setValue("CREATE_OPTIONS", "");
        // Comment
        newRow.setValue("TABLE_COMMENT", "");

        return newRow;
    }

    /**
     * Build view row.
     */
    private static ExecutionContext buildViewRow(ExecutionContext row, String database)
            throws FunctionException {
        String text = null;

        // TABLE_SCHEMA
        ExecutionContext newRow = MetadataRowFactory.createRow();
        newRow.setValue("TABLE_CATALOG", "def");
        // Unlike buildTableRow, a failure reading SchemaName is not caught here.
        text = StringUtil.defaultIfBlank((String) row.getValue("SchemaName"), "");
        if ("".equals(text))
            text = database;
        newRow.setValue("TABLE_SCHEMA", text);
        // TABLE_NAME.
        text = StringUtil.defaultIfBlank((String) row.getValue("TableName"), "");
        newRow.setValue("TABLE_NAME", text);
        // Table type.
        text = "VIEW";
        newRow.setValue("TABLE_TYPE", text);
        // Statement.
        newRow.setValue("VIEW_DEFINITION", "");
        // Check option.
        newRow.setValue("CHECK_OPTION", "NONE");
        // Updatable
        newRow.setValue("IS_UPDATABLE", "NO");
        // Definer
        newRow.setValue("DEFINER", "");
        // Security type.
        newRow.setValue("SECURITY_TYPE", "");
        // Client character set.
        newRow.setValue("CHARACTER_SET_CLIENT", "utf8");
        // Collation
        newRow.setValue("COLLATION_CONNECTION", "utf8_general_ci");

        return newRow;
    }

    /**
     * Build status row.
     */
    private static ExecutionContext buildColumnRow(ExecutionContext row,
            int index,
            String database) throws FunctionException {
        // TABLE_CATALOG
        ExecutionContext newRow = MetadataRowFactory.createRow();
        newRow.setValue("TABLE_CATALOG", "def");
        // TABLE_SCHEMA
        newRow.setValue("TABLE_SCHEMA", database);

        String tableName = StringUtil.defaultIfBlank(
                (String) row.getValue("TableName"), "");
        newRow.setValue("TABLE_NAME", tableName);
        String columnName = StringUtil.defaultIfBlank(
                (String) row.getValue("ColumnName"), "");
        newRow.setValue("COLUMN_NAME", columnName);
        // Position is 1-based: index 0 becomes "1".
        newRow.setValue("ORDINAL_POSITION", "" + (index + 1));

        // Nullable
        if (StringUtil.parseBoolean((String) row.getValue("IsNullable"), false))
            newRow.setValue("IS_NULLABLE", "YES");
        else
            newRow.setValue("IS_NULLABLE", "NO");

        // Data type
        String type = StringUtil.defaultIfBlank(
                (String) row.getValue("DataType"), "");
        // typeCode may fill this two-slot array with precision and scale; a slot left at -1 leaves
        // that numeric column unset.
        int[] precision = new int[2];
        newRow.setValue("DATA_TYPE", DataTypes.typeCode(type, precision));

        // Length
        int length = StringUtil.parseIntOrDefault(
                (String) row.getValue("ColumnSize"), 0);
        // The same parsed size fills both the character and octet lengths.
        newRow.setValue("CHARACTER_MAXIMUM_LENGTH", "" + length);
        newRow.setValue("CHARACTER_OCTET_LENGTH", "" + length);
        if (precision[0] != -1)
            newRow.setValue("NUMERIC_PRECISION", "" + precision[0]);
        if (precision[1] != -1)
            newRow.setValue("NUMERIC_SCALE", "" + precision[1]);
        // Character set
        newRow.setValue("CHARACTER_SET_NAME", "utf8");
        // Collation.
        newRow.setValue("COLLATION_NAME", "utf8_general_ci");

        // Column type.
        type = DataTypes.columnType(type, length, Boolean.valueOf(false));
        newRow.setValue("COLUMN_TYPE", type);
        // Primary key.
        if (StringUtil.parseBoolean((String) row.getValue("IsKey"), false))
            newRow.setValue("COLUMN_KEY", "PRI");
        else
            newRow.setValue("COLUMN_KEY", "");

        // Extra values.
        newRow.setValue("EXTRA", "");
        newRow.setValue("PRIVILEGES", "");
        newRow.setValue("COLUMN_COMMENT", "");

        return newRow;
    }

    /**
     * Create the column info.
     */
    private ColumnInfo buildColumnInfo(ExecutionContext row, String column,
            int cs) throws DatabaseException {
        try {
            String tableName = StringUtil.defaultIfBlank((String) row.getValue("TableName"), "");
            String originName = tableName;
            String label = StringUtil.defaultIfBlank((String) row.getValue("ColumnName"), "");
            String name = label;
            // A non-blank column argument overrides the label, while name keeps the row's
            // ColumnName.
            if (!StringUtil.isBlank(column))
                label = column;
            int length = StringUtil.parseIntOrDefault((String) row.getValue("ColumnSize"), 0);
            int dt = DataTypes.typeCode(StringUtil.defaultIfBlank((String) row.getValue("DataType"), ""));
            // Character types: scale length by the charset's bytes per character.
            if ((dt == 15) ||
                    (dt == 253) ||
                    (dt == 254)) {
                // With ColumnSize 10 and a charset of at most 3 bytes per character, length
                // becomes 30; an unknown charset id leaves it at 10.
                CharsetInfo cinfo = CharsetInfo.forId(cs);
                if (cinfo != null)
                    length *= cinfo.getMaxBytesPerChar();
            }

            // Not Null
            int flags = 0;
            // A missing IsNullable parses as false, so the not-null bit 1 is set.
            if (!StringUtil.parseBoolean((String) row.getValue("IsNullable"), false))
                flags |= 1;
            // A key column gets bits 2, 4 and 0x200 together, the 0x200 bit being the one
            // readColumnMetadata sets for auto-increment.
            if (StringUtil.parseBoolean((String) row.getValue("IsKey"), false))
                flags = flags | 2 | 4 | 0x200;
            // The label fills both the label and column-name arguments, the original ColumnName
            // goes in the extra slot, and the scale is always 5.
            return new ColumnInfo(label, tableName, originName,
                    label, name, cs,
                    length, dt, flags, 5);
        } catch (Exception e) {
            // Any failure while reading the row becomes a code 4 error with the exception's
            // message.
            throw new DatabaseException(4,
                    StringUtil.messageOf(e));
        }
    }
}
