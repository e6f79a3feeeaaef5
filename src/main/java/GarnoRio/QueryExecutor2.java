/*
 * Runs one parsed SQL command per call to execute. Depending on the command's kind and the
 * connection's flags, it goes to the backend command state, the connection's primary, secondary,
 * schema or temp cache database, a query engine, a SQLite database built for the call, or straight
 * through the connection. execute handles updategrams, commits and schema requests itself;
 * executeQuery then sets the shared current command, request state, callbacks and affected-row
 * holder before executeCommand picks a path. Cache statements copy backend rows into cache tables
 * inside change sets. Begin, commit and rollback with an id keep a connection in a static map
 * shared by every instance. Updategram sync blocks and INSERT ... SELECT from a temp table call
 * executeQuery again for each segment or row, replacing the parameter list each time.
 */
package GarnoRio;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Executes parsed SQL queries, routing them to the backend, the caches or the temp database.
 */
public class QueryExecutor2 {

    /**
     * Leaves context null; execute and nearly every other method read context, so it must be
     * assigned before any call.
     */
    public QueryExecutor2() {
    }

    /**
     * The connection supplies properties, caches and logging to every path, and its cacheState,
     * callbacks, last statement and row index are overwritten by executions.
     */
    public QueryExecutor2(FreshBooksConnection context){
        this.context = context;
    }

    /**
     * Set by executeQuery, getColumnInfo and getSchemaInfo, and replaced by a reparsed copy in
     * executeInMemoryDb; most dispatch helpers read this field rather than an argument.
     */
    public ParsedQuery currentCommand;
    /**
     * Backend command state; executeQuery and the cache methods call setCommand on it before
     * running, and executeInCache sends reads through its execute method.
     */
    public CommandExecutor state;
    public FreshBooksConnection context;
    /**
     * Gets or sets the data parameters for this request.
     */
    private List<ColumnValue> parameters = new ArrayList<ColumnValue>();

    /**
     * The list is kept by reference, not copied: executeUpdategram clears and refills it, and
     * executeOnDb lets bindParameters append generated parameters to the list it receives.
     */
    public void setParameters(List<ColumnValue> parameters) {
        this.parameters = parameters;
    }

    public List<ColumnValue> getParameters() {
        return parameters;
    }

    /**
     * Name of the table of the last column or schema request.
     */
    private String tableName;
    /**
     * Value 1 is the normal path in executeCommand; any other value sends every command to the raw
     * branch. It also decides whether executeQuery replaces a result with its row count.
     */
    public int mode = 1;
    /**
     * Passed to executeCommand as its mode argument and to each new CacheCommandState; bit 2 of it
     * skips the result cache, and the value 2 makes executeInMemoryDb read no rows.
     */
    public int batchSize;
    /**
     * A one-element array so that helper methods can write the count back to the caller; -1 means
     * there is no count, as for a select.
     */
    public int[] affectedRows = new int[]{-1};
    /**
     * Recomputed in every executeQuery as whether the connection has a query engine; when it is
     * true, executeCommand runs normal commands on that engine instead of the primary cache.
     */
    private boolean usesTempDb = false;
    // Open cache transactions, keyed by upper-case transaction id.
    private static final Hashtable<String, CacheDatabase> openTransactions = new Hashtable<String, CacheDatabase>();
    /**
     * Gets whether the state is locked.
     */
    public boolean isLocked(){
        // Locked means the backend state reports mode 4; in that case execute lets an UNKNOWN-type
        // command that has a parse error continue.
        return this.state.getMode() == 4;
    }

    /**
     * Executes a query and all associated commands such as commits and sync blocks.
     */
    public PreparedQuery execute(ParsedQuery command) throws Exception {
        // Offline and passthrough modes ignore the query's parse error.
        if(!context.isOffline()
            && !context.isQueryPassthrough()
            && command.getError() != null
            && (command.getType() != ParsedQuery.QueryType.UNKNOWN || !isLocked())) {
            // Example: online, without passthrough, an UPDATE with a parse error throws here; an
            // UNKNOWN command with an error throws only when the state is not locked.
            throw command.getError();
        }
        // The updategram check runs first, so an XML command never reaches the commit or schema
        // checks.
        XmlStatement update = command.asXml();
        // Handle XML updategrams
        if(update != null){
            return executeUpdategram(update);
        }
        // Commits return an empty result.
        if(command.asCommit() != null){
            return JdbcObjectFactory.createEmptyResultSet();
        }
        // Handle schema-related requests
        if (command.asReplicate() != null){
            return new SchemaRequest(context, command).execute();
        }
        // All other commands, cache statements included, go through executeQuery, which records
        // the result and count on the connection.
        return executeQuery(command);
    }

    private PreparedQuery executeQuery(ParsedQuery command) throws Exception {
        context.logMessage("Executing query: [" + command.getText() + "].", 2);
        // The parameter line is built only at verbosity 2 or above; an unnamed parameter is shown
        // by its position, for example "0 = 5, Name = null".
        if(parameters != null && parameters.size() > 0
            && context.getVerbosity() >= 2) {
            StringBuffer paramString = new StringBuffer();
            for(int i=0; i< parameters.size(); i++){
                ColumnValue param = parameters.get(i);
                if(i!=0){
                    paramString.append(", ");
                }
                paramString.append(param.name == null ? i + "" : param.name);
                paramString.append(" = ");
                paramString.append(param.value == null ? "null" : param.value);
            }
            context.logMessage("Parameters: [" + paramString.toString() + "].", 2);
        }
        // Computed before prepareCommand replaces command, so it reflects the command as received:
        // a CACHE wrapping SELECT or GETDELETED logs an inserted/updated count instead of page
        // information.
        boolean isRepost = command.asCache() != null
                && (command.asCache().statement instanceof SelectStatement
                || command.asCache().statement instanceof GetDeletedStatement);
        PreparedQuery result = null;
        // From here on the connection's prepared command is used for the checks and the dispatch.
        command = context.prepareCommand(command);
        try{
            checkViewUpdatable(command);
            // Has to be set before executeCommand, which reads it to choose between the query
            // engine and the primary cache.
            usesTempDb = context.queryEngine != null;
            // Set the current command before executing.
            this.currentCommand = command;
            // The backend state needs the command before the request state and callbacks are
            // built, because executeCommand may hand the work to state.execute.
            this.state.setCommand(this.currentCommand);
            // Reset the affected amount since this is the first execution of the query.
            affectedRows[0] = -1;
            // Use a new request state to keep track of batches.
            context.cacheState = new CacheCommandState(batchSize, currentCommand, parameters , context);
            // Each execution gets new session and audit callbacks bound to this command and the
            // current parameter list.
            context.sessionCallback = new SessionCallback(this.currentCommand, parameters);
            context.auditCallback = new AuditCallback(this.currentCommand, parameters);

            // Bind parameters unless the target is a temp table.
            if((command.node == null || command.node.tableName.toUpperCase().indexOf("#TEMP") <= 0)
                    && (state.resultsIncludeSchema() || state.requiresStatementProcessing())){
                // Functions are collected when "#TEMP" is absent from the target name or starts it
                // at index 0, and only if the state asks for schema or statement processing.
                context.collectFunctions(currentCommand);
            }

            // The batch size is passed as executeCommand's mode argument, so its bits decide the
            // cache lookup and row reading downstream.
            result = executeCommand(this.batchSize, affectedRows);

            // Statements that return no rows are replaced by their affected row count.
            if(!requiresCache(currentCommand, context)
                    &&  mode == 1
                    && currentCommand.asExec() == null
                    && !context.isOffline()
                    && context.queryEngine == null){

                // The original result is closed before it is replaced. Example: an online UPDATE
                // in mode 1 with no query engine that set affectedRows[0] to 3 returns
                // AffectedRowsQuery(3); selects, exec commands, offline mode and query-engine runs
                // keep the original result.
                result.close();
                result = new AffectedRowsQuery(affectedRows[0]);
            }
            // Update the state with the last execution data.
            context.setStatement(result);
            // The connection keeps the last result and its count; the count is -1 for
            // row-returning commands.
            context.setRowIndex(affectedRows[0]);

        } catch (Exception qe){
            // The error is logged at level 0 and rethrown unchanged, so the logging after the try
            // does not run on failure.
            context.logMessage("Error: " + StringUtil.messageOf(qe), 0);
            throw qe;
        }
        if(isRepost){
            context.logMessage("Cache: " + affectedRows[0] + " rows inserted or updated.", 1);
        } else if(isRemote()){
            // Page information, with batch size and row count, is logged only when isRemote holds,
            // that is when the connection is offline.
            context.logPage(batchSize, result.getRowCount());
        }
        return result;
    }

    /**
     * Checks the result cache entry of the query.
     */
    public boolean isCached(String query){
        // True only when a query result cache exists and holds a valid entry for this exact query
        // text; nothing is loaded or changed.
        boolean isCached = false;
        if(context.queryResultCache != null){
            CacheEntry entry = context.queryResultCache.getEntry(query);
            if(entry != null && entry.isValid()){
                isCached = true;
            }
        }
        return isCached;
    }

    /**
     * Sync blocks run in order. A failing block is recorded and the later blocks still run, so
     * every error is reported together after the loop, and no result is returned if any block
     * failed. The affected count adds up non-bulk statements and each bulk move.
     */
    private PreparedQuery executeUpdategram(XmlStatement update) throws Exception {
        UpdategramParser parser = new UpdategramParser(update.getXml());
        StringBuilder errorMessages = new StringBuilder();
        // One-based label used in error messages, for example "Sync[2]: ..." for the second block.
        int syncCount = 1;
        int affectedRecords = 0;
        // Each sync block may hold several segments that are run in bulk.
        SegmentList[] syncList = parser.parse();
        // Error if multiple syncs are specified but Multisync is disabled.
        if(syncList.length > 1 && !context.isMultipleSyncs()){
            throw ErrorFactory.create("ExecutionException", "Multiple sync blocks were detected but EnableMultipleSyncs was set to false.");
        }
        for(SegmentList segments:syncList){
            String tempTableName = "";
            try {
                String statement = "";
                // More than one segment needs the IsBulkModeSupport setting and segments that
                // isConsistent reports as one kind of operation.
                if(segments.size() > 1 && !ConfigRegistry.settings.getBoolean("IsBulkModeSupport")){
                    throw ErrorFactory.create("ExecutionException", "Bulk operations are not supported.");
                } else if (segments.size() > 1 && !segments.isConsistent()){
                    throw ErrorFactory.create("ExecutionException", "Mixing bulk operation types is not supported.");
                }
                boolean isBulk = segments.size() > 1;
                // First store into a temp db.
                for (int i=0; i< segments.size(); i++) {
                    statement = segments.get(i).buildStatement(isBulk);
                    Hashtable temp = segments.get(i).parameters;
                    if(isBulk){
                        // In bulk mode each segment's statement targets tableName + "#Temp"; the
                        // name is kept so the finally block can drop that table.
                        tempTableName = segments.get(i).tableName +"#Temp";
                    }
                    Enumeration iterator = temp.keys();

                    // The shared parameter list is cleared and refilled with this segment's values
                    // before executeQuery, which logs and binds this.parameters; the order follows
                    // Hashtable key enumeration.
                    this.parameters.clear();
                    while (iterator.hasMoreElements()){
                        String key = (String)iterator.nextElement();
                        this.parameters.add(new ColumnValue(key, temp.get(key)));
                    }
                    PreparedQuery rs = this.executeQuery(ParsedQuery.parseOne(statement));
                    // Bulk inserts into the temp table are not counted, so only the final move
                    // adds rows. Example: three single-row non-bulk statements reporting 1 each
                    // give 3.
                    if(!isBulk && rs.getRecordsAffected() > 0 ){
                        affectedRecords += rs.getRecordsAffected();
                    }
                }
                // Next move the temp records to the remote db.
                if(segments.size() > 1){
                    // The temp statement built by the first segment moves the rows of the whole
                    // block.
                    PreparedQuery rs = executeQuery(ParsedQuery.parseOne(segments.get(0).buildTempStatement()));
                    if(rs.getRecordsAffected() > 0 ){
                        affectedRecords += rs.getRecordsAffected();
                    }
                }
            } catch (Exception e){
                // Always capture error messages
                if(errorMessages.length() > 0){
                    // A line separator goes between the messages of different blocks.
                    errorMessages.append(System.getProperty("line.separator"));
                }
                errorMessages.append("Sync[" + syncCount + "]: " + StringUtil.messageOf(e));
            } finally {
                try {
                    // The drop runs even when the block failed; an empty name, as in non-bulk
                    // mode, skips it.
                    if(!StringUtil.isEmpty(tempTableName)){
                        executeQuery(ParsedQuery.parseOne("DROP TABLE " + tempTableName));
                    }
                } catch (Exception ex){
                    // Failure to delete a temp table is ignored.
                }
            }
            syncCount++;

        }
        if(errorMessages.length() > 0){
            // All collected block messages are raised as one exception.
            throw ErrorFactory.create("ExecutionException", "Updategrams error: {0}", errorMessages.toString());
        } else {
            // On success the empty result carries the total of affected records.
            return JdbcObjectFactory.createEmptyResultSetSized(affectedRecords);
        }
    }

    /**
     * Verifies that the view requested is updatable.
     */
    private void checkViewUpdatable(ParsedQuery original) throws Exception {
        // A select with joins is rejected with error 402 unless IsJoinSupport is set or the
        // connection supports enhanced SQL.
        if(original.asSelect() != null
            && original.asSelect().joins.size() > 0
            && !ConfigRegistry.settings.getBoolean("IsJoinSupport") && !context.supportsEnhancedSql()){

            throw QueryException.create(402);
        }
        if(original.asInsert() != null
                || original.asUpsert() != null
                || original.asUpdate() != null
                || original.asDelete() != null){
            String methods = "";
            try {
                // A write target is treated as a view when its .rsd script, found in the data
                // folder or in the schema store, lists its methods. Any error while reading leaves
                // methods empty, and the write goes on.
                String tablePart = original.node.tableName;
                String dataFile = tablePart + "." + "rsd";
                if (StringUtil.fileExists(StringUtil.joinPath(context.getDataFolder(), dataFile))
                        || context.getSchemaStore().hasScript(dataFile)){
                    List<ExecutionContext> info = (List) context.fetchTableInfo(dataFile,true);
                    methods = info.get(0).get("info:methods");
                }
            } catch (Exception ex){
                // Errors while reading the table info are ignored.
            }
            // Only methods equal to "get" in any case block the write; for example "get,post" does
            // not.
            if(methods != null && methods.length() > 0 && "get".equals(methods.toLowerCase())){
                throw ErrorFactory.create("ExecutionException", "Views cannot be updated.");
            }
        }
    }

    private void applyCacheSettings(ResetStatement reset) {
        // clearAll empties the class-wide metaDataCaches and gives this connection a new metadata
        // cache; otherwise only a positive timeout is applied, and zero or below does nothing.
        if(reset.clearAll) {
            FreshBooksConnection.metaDataCaches.clear();
            context.metaDataCache = new MetaDataCache();
        } else if(reset.timeout > 0) {
            CacheTimeouts.apply(reset.timeout);
        }
    }

    /**
     * Branch order matters: the first match returns. Meta, memory, load and reset commands come
     * first, then system tables, then the offline or query-engine path; that path returns for
     * every remaining command, so the cache-table, temp-table and cache-statement checks run only
     * online without a query engine.
     */
    private PreparedQuery executeCommand(int mode, int[] affectedRows) throws Exception {

        // Reset the affected amount since this is the first execution of the query.
        affectedRows[0] = -1;
        List<ColumnValue> parameters = this.parameters;

        // Only mode-1 commands that are not exec commands go through the kind checks; the final
        // else handles everything else.
        if(this.mode == 1 && currentCommand.asExec() == null) {

            if (currentCommand.asMetaQuery() != null){
                return executeSystemQuery();

            } else if (currentCommand.asMemoryQuery() != null){
                return executeTableSelect(mode,parameters, affectedRows);

            } else if (currentCommand.asLoadMemoryQuery() != null){
                // Offline, a load memory query does nothing and returns an AffectedRowsQuery.
                if(isRemote()) {
                    return new AffectedRowsQuery();
                }else {
                    return loadCacheTable();
                }
            } else if (currentCommand.asReset() != null){
                applyCacheSettings(currentCommand.asReset());
                // A reset reports no affected count.
                affectedRows[0] = -1;
                return JdbcObjectFactory.createEmptyResultSet();

            } else if(isSystemQuery(context,	currentCommand)) {
                // Selects from sys_ tables, or from dual when IncludeDualTable is set, run as they
                // are through the connection.
                return executeDirect();

            } else if(isRemote() || usesTempDb) {
                // Always use the cache in remote mode.
                {
                    // The primary cache is the default; a query engine, when present, takes its
                    // place.
                    CacheDatabase db = context.primaryCache;

                    if (usesTempDb) {
                        db = context.queryEngine;
                    }
                    db.open();

                    String query = currentCommand.getText();
                    // Normalization reparses the text and translates it into the target database's
                    // dialect; if that fails the raw text runs.
                    if (context.isNormalizeQuery()) {
                        try {
                            query = db.translate(ParsedQuery.parse(query, true));
                        } catch (Exception error) {
                            // Query normalization is optional, if it fails, the query can be run as-is.
                        }
                    }
                    // Execute and create a resultset based on the type (query vs update).
                    if (ParsedQuery.isSelect(currentCommand.getText())) {
                        // isSelect decides from the text, so an update count is recorded only for
                        // non-select text.
                        return JdbcObjectFactory.createCacheResultSet(db, db.executeQuery(query, mode, parameters));
                    } else {
                        affectedRows[0] = db.executeUpdate(query, parameters);
                        return JdbcObjectFactory.createEmptyResultSet();
                    }
                }
            } if(isCacheTableQuery(currentCommand)) {
                return executeTempCommand(currentCommand, mode, parameters, affectedRows);

            } else if(isTempTableQuery(currentCommand)) {
                return executeInTempDb(currentCommand, mode, parameters, affectedRows);

            } else if(currentCommand.asInsert() != null && currentCommand.asInsert().getSelect() != null
                    && QueryBuilder.isTempTable(currentCommand.asInsert().getSelect().tableName)) {
                // An INSERT whose SELECT reads a temp table is split into single-row inserts.
                return insertFromTempTable(currentCommand.asInsert(), mode, parameters, affectedRows);

            } else if(currentCommand.asCache() != null) {
                return executeCacheCommand(currentCommand, parameters, affectedRows);

            } else {
                PreparedQuery result = null;
                // Try the query result cache for single-table selects.
                boolean cacheChecked = false;
                QueryCache cache = context.queryResultCache;
                // The result cache is tried only online, with bit 2 of mode clear, for a select
                // without joins. Example: mode 0 gives 0 & 2 = 0 and tries it; mode 2 skips it.
                if(cache != null
                        && !context.isOffline()
                        && (mode & 2) == 0
                        && currentCommand.asSelect() != null
                        && currentCommand.asSelect().joins.size() <= 0){
                    cacheChecked = true;
                    try {
                        // A lookup failure is logged and treated as a miss.
                        result = cache.lookup(this);
                    } catch (Exception ex){
                        context.logMessage("Cache failed: " + StringUtil.messageOf(ex), 0);
                        result = null;
                    }
                }
                if(result == null) {
                    // Rows must be reset so that they will be read again after the cache load.
                    CacheCommandState state = context.cacheState;
                    if(cacheChecked && state != null) {
                        // After a checked miss the request state is reset so that the backend read
                        // starts over.
                        state.reset();
                    }
                    result = executeInCache(	mode, parameters, affectedRows);
                }
                // Based on the autocache property, replace the ResultSet with one that will cache the results
                // and raise cache events.
                if (this.isAutoCacheEnabled()) {
                    // With AutoCache the result is wrapped so that each row is stored in the
                    // primary cache as it is read.
                    result = autoCache(context.primaryCache, result);
                }
                // The AutoIndex property is compared to "true" case-insensitively.
                if ((context.getProperty("AutoIndex") != null
                    && context.getProperty("AutoIndex").toLowerCase().equals("true"))) {
                    result = buildAutoIndex(result);
                }
                return result;
            }
        } else { // Other modes and exec commands.
            if(context.queryEngine != null){
                // With a query engine, exec commands and other modes run raw on it; offline
                // without an engine they fail with error 450.
                java.sql.ResultSet rs = context.queryEngine.queryRaw(
                        currentCommand.getText(), mode, parameters);
                return JdbcObjectFactory.createCacheResultSet(context.queryEngine, rs);
            } else if(isRemote()) {
                throw QueryException.create(450);
            }
            return executeInCache(mode, parameters, affectedRows);
        }

    }

    private PreparedQuery executeInCache(int mode, List<ColumnValue> parameters, int[] affectedRows) throws Exception {
        // Selects that need local aggregation run in a SQLite database; everything else goes to
        // the backend state.
        if(!canExecuteLocally())
            return state.execute(mode, parameters, affectedRows);
        else
            return executeInMemoryDb(mode, parameters, affectedRows);
    }

    /**
     * Executes a query in local memory by loading the requested data from the source
     * into a cache database and then processing it with the cache query engine.
     */
    private PreparedQuery executeInMemoryDb(int mode, List params, int[] affectedRows) throws Exception {
        // Each call opens a new SQLite database and closes it in finally. With the in-memory
        // location the loaded rows are gone after return; with a preload location they go to that
        // file.
        CacheDatabase cache = null;
        SelectStatement select = currentCommand.asSelect();
        Hashtable<String, List<ExecutionContext>> columns = new Hashtable<String, List<ExecutionContext>>();
        try {
            // Open the local cache, in memory unless a preload location is set.
            String loadFile = context.getPreloadLocation();
            if(loadFile == null || loadFile.length() <= 0) {
                loadFile = ":memory:";
            }
            // Dates are stored as text in the yyyy-MM-dd HH:mm:ss format.
            String cacheConnection = "jdbc:sqlite:" + loadFile + "?date_class=TEXT&date_string_format=yyyy-MM-dd HH:mm:ss"; // dates as the service writes them

            cache = new CacheDatabase("org.sqlite.JDBC", cacheConnection);
            cache.context = context;
            cache.open();
            // loadTable fills the local tables, renames the select's tables to their local names
            // and fills columns, which is later passed to the result.
            loadTable(cache, select, columns);
            // Regenerate the query after loading the data so that the local table names are used.
            String localQuery;
            try{
                // Reparsing after loadTable makes the translation see the local table names; if it
                // fails, the SQL is used untranslated.
                currentCommand = ParsedQuery.parseOne(currentCommand.toSql());
                localQuery = SqlFormatter.INSTANCE.translate(currentCommand, true);
            } catch (Exception e){
                // use the original query
                localQuery = currentCommand.toSql();
            }

            List rows = new ArrayList();
            // The identity handler is registered on the SQLite connection before the query runs.
            context.identityHandler.registerOn(cache.getConnection().connection, localQuery);
            // Mode 2 returns column metadata with no rows.
            if(mode != 2){
                rows = QueryBuilder.convertRows(cache.executeQuery(localQuery,mode,params), context);
            }
            PreparedQuery output = JdbcObjectFactory.createQueryResultWithFlag(rows, columns, currentCommand, context, true);
            return output;
        }finally{
            if(cache != null){
                cache.close();
            }
        }
    }

    /**
     * Gets whether this query can be executed locally, considering data source limitations.
     */
    private  boolean canExecuteLocally(){
        // Example: SELECT SUM(Amount) FROM T gives true unless SUM is in the exemption list; any
        // GROUP BY gives true; a select with no aggregate gives false.
        boolean result = false;
        if(!context.supportsEnhancedSql()){
            // By default, the backend will handle everything.
            return false;
        }
        if(currentCommand.asSelect() == null){
            return false;
        }
        // If the feature is disabled then no local functions are executed.
        boolean canProcess = ConfigRegistry.settings.getBoolean("CanProcessQuery",true);

        SelectStatement select = currentCommand.asSelect();
        // With CanProcessQuery false, any WHERE, ORDER BY or join makes the query local.
        if(!canProcess && (select.where != null || select.orderByItems.size() > 0 || select.joins.size() > 0)) {
            return true;
        }

        // Aggregate functions whose names are in the exemption list are left to the backend.
        String[] functionExceptions = ConfigRegistry.exemptNames;
        // A null exemption list is treated as empty.
        if(functionExceptions == null){
            functionExceptions = new String[0];
        }
        if (select.groupByItems.size() > 0) {
            // GROUP BY is local no matter what the exemptions hold.
            result = true;
        } else {
            for (ColumnRef cr : select.columns){
                if(isAggregate(cr) && !matchesAnyName(cr, functionExceptions)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Gets whether the column matches any of the names in the specified array.
     */
    private boolean matchesAnyName(ColumnRef column, String[] names) {
        // Names are compared upper-cased on both sides; an empty array gives false.
        for(String name:names){
            if(column.name.toUpperCase().equals(name.toUpperCase())){
                return true;
            }
        }
        return false;
    }

    /**
     * Gets whether the column is an aggregate function that may be calculated locally.
     */
    private boolean isAggregate(ColumnRef column) {
        // Only FunctionExpression columns count, and their names are upper-cased first, so "count"
        // matches.
        if(column instanceof FunctionExpression){
            String fName = ((FunctionExpression)column).name.toUpperCase();
            return fName.equals("SUM")
                    || fName.equals("AVG")
                    || fName.equals("MIN")
                    || fName.equals("MAX")
                    || fName.equals("COUNT")
                    || fName.equals("TOTAL");
        }
        return false;
    }

    /**
     * Loads a database table from the data source into a local cache.
     */
    private void loadTable(CacheDatabase cache, Statement2 query, Hashtable<String, List<ExecutionContext>> columns) throws Exception {
        // The primary table is loaded with a CACHE WITH TRUNCATE statement that carries the WHERE
        // conditions the service can search; each joined table is loaded whole. Any failure is
        // rethrown as "Unable to load the requested data".
        StringBuilder text = new StringBuilder();
        FreshBooksConnection context = this.context;

        try{
            List params = new ArrayList();

            // Update the primary table namespace of the statement.
            String mapName = normalizeName(query.tableName);
            // The columns map is keyed by the lower-case local name that the result metadata looks
            // up.
            columns.put(mapName.toLowerCase(), (List) context.getColumnsOf(query.tableName));

            // Refill the primary table.
            text.append("CACHE [").append(mapName).append("] WITH TRUNCATE SELECT * FROM [").append(query.tableName).append("] ");

            // Where clause: the conditions the service can search; the local database applies the rest of the WHERE.
            List<Expression3> searches = new ArrayList<Expression3>();
            // Conditions are pushed only for single-table selects with a WHERE; pseudo columns are
            // added so that conditions on inputs can be matched.
            if(query.joins.size() <= 0 && query.where != null){
                List<ExecutionContext> searchColumns = new ArrayList<ExecutionContext>(columns.get(mapName.toLowerCase()));
                searchColumns.addAll((List) context.getPseudoColumnsOf(query.tableName));
                // The WHERE is replaced by what collectSearches leaves, with input conditions
                // removed. Example: WHERE Id = 5 AND Status = 'x' with Id a key gives "... FROM
                // [T]  WHERE Id = 5", and both conditions stay local.
                query.where = collectSearches(query.where, searchColumns, searches);
            }
            for(int i = 0; i < searches.size(); i++){
                text.append(i == 0 ? " WHERE " : " AND ");
                searches.get(i).appendTo(text, SqlFormatter.INSTANCE.getSqlOptions());
            }
            // Use this connection and the normal sync mechanism to force a data load.
            ParsedQuery cacheQuery = ParsedQuery.parseOne(text.toString());
            int[] affectedRows = new int[1];
            // The primary load uses this.parameters so that pushed conditions can use the caller's
            // values; createSync false opens no change set.
            executeTransactionQuery(cache, cacheQuery, this.parameters, affectedRows, false);
            // The table name changes only after the load, so the load statement read the source
            // name.
            query.tableName = mapName;

            // Load each joined table.
            if(query.joins.size() > 0){
                for (TableSource table : query.joins) {
                    mapName = normalizeName(table.tableName);
                    columns.put(mapName.toLowerCase(), (List) context.getColumnsOf(table.tableName));
                    // Fill the table.
                    text.setLength(0);

                    // Joined tables get no WHERE and load with an empty parameter list.
                    text.append("CACHE [").append(mapName).append("] WITH TRUNCATE SELECT * FROM [").append(table.tableName).append("]");
                    // Use this connection and the normal sync mechanism to force a data load.
                    cacheQuery = ParsedQuery.parseOne(text.toString());
                    affectedRows = new int[1];
                    executeTransactionQuery(cache, cacheQuery, params, affectedRows, false);

                    // The join's table name now points at its local copy for the reparsed query.
                    table.tableName =  mapName;
                }
            }
        } catch (Exception e){
            throw ErrorFactory.create("ExecutionException",
                    "Unable to load the requested data. Detail: {0}", StringUtil.messageOf(e));
        }
    }

    /**
     * Adds the AND-ed conditions of a WHERE that the service can search to searches: an equality on a key or searchable
     * column, a range on a searchable date and time, any condition on an input. Returns the WHERE left for the local
     * database: without the inputs, which its rows don't hold.
     */
    private static Expression3 collectSearches(Expression3 expr, List<ExecutionContext> columns, List<Expression3> searches) {
        // Only AND is walked; any other expression is handled as a single condition. When one side
        // comes back null, the AND collapses to the other side, and both null gives null.
        if(expr instanceof BinaryExpression && ((BinaryExpression) expr).operator == LogicalOperator.And){
            BinaryExpression b = (BinaryExpression) expr;
            b.left = collectSearches(b.left, columns, searches);
            b.right = collectSearches(b.right, columns, searches);
            return b.left == null ? b.right : b.right == null ? b.left : b;
        }
        ComparisonExpression c = expr instanceof ComparisonExpression ? (ComparisonExpression) expr : null;
        for(ExecutionContext col : columns){
            // The first column whose name matches the comparison's left side decides; a function
            // on either side keeps the comparison from being pushed. Example: with Region an input
            // and Created a searchable datetime, Region = 'EU' AND Created >= @d pushes both and
            // leaves Created >= @d locally.
            if(c != null && c.left != null && c.left.text.equalsIgnoreCase(col.get("ColumnName")) && c.leftFunction == null && c.rightFunction == null){
                boolean input = "INPUT".equalsIgnoreCase(col.get("info:type"));
                boolean searchable = StringUtil.toBoolean(col.get("IsKey"), false) || StringUtil.toBoolean(col.get("other:searchable"), false);
                boolean range = "datetime".equalsIgnoreCase(col.get("datatype"));
                // An input is always pushed; a key or searchable column is pushed for "=" or, if
                // it is a datetime, for <, <=, > or >=. A searchable text column with "<" stays
                // local only.
                if(input || searchable && (range ? c.operator.matches("[<>]=?") : c.operator.equals("="))){
                    searches.add(expr);
                }
                // Input conditions leave the local WHERE; every other matched comparison stays in
                // it.
                return input ? null : expr;
            }
        }
        return expr;
    }

    /**
     * Indexing runs only with a non-empty IndexLocation, a select, and either a full-column cache
     * or cachepartial; the result is returned unchanged.
     */
    private PreparedQuery buildAutoIndex(PreparedQuery result) throws Exception {
        AutoIndexer autoIndexer = null;

        if (!StringUtil.isEmpty(context.getProperty("IndexLocation")))
            autoIndexer = new AutoIndexer(context.getProperty("IndexLocation"), context.getProperty("Location"));

        SelectStatement statement = currentCommand.asSelect();

        boolean ready = autoIndexer != null & statement != null;

        if (ready) {
            String tableName = QueryBuilder.toTempName(statement.tableName);
            CacheQueryInfo indexSource = new CacheQueryInfo(currentCommand, context);

            boolean isFullCache = QueryBuilder.isFullCache(indexSource);
            boolean isPartialCache = BooleanUtil.isTrue(context.getProperty("cachepartial"));

            if(isFullCache || isPartialCache)
            {
                autoIndexer.Index(tableName, indexSource);
            }
        }
        return result;
    }

    /**
     * Caches the result set's rows locally as they are read.
     * @return PreparedQuery
     */
    PreparedQuery autoCache(CacheDatabase cache, PreparedQuery result) throws Exception {
        // A select that projects columns without CachePartial fails with error 500. The code opens
        // a change set, drops the table if settings say so, creates it, then wraps the result so
        // each row read is cached and the end of reading closes the change set and transaction
        // with the success flag.
        SelectStatement statement = currentCommand.asSelect();
        boolean ready = cache != null & statement != null;
        if(ready) {

            String tableName = QueryBuilder.toTempName(statement.tableName);
            CacheQueryInfo cacheSource = new CacheQueryInfo(currentCommand, context);

            boolean isFullCache = QueryBuilder.isFullCache(cacheSource);
            boolean isPartialCache = BooleanUtil.isTrue(context.getProperty("cachepartial"));
            boolean TRUNCATE_CACHETABLES = cache.getSettings().isTruncate();
            boolean DROP_CACHETABLES_FIRST = cache.getSettings().isDropFirst();
            boolean APPEND_CACHETABLES = cache.getSettings().isAppend();
            boolean KEEP_CACHETABLES_INDEX = cache.getSettings().isKeepIndex();

            if(!isFullCache && !isPartialCache)
            {
                throw QueryException.create(500,
                        ErrorFactory.create("The AutoCache property can only be used for queries that cache all columns (not a projection). To cache partially, set CachePartial=True in addition to AutoCache."));
            }

            // Handle change tracking.
            context.beginChangeSet(tableName, cacheSource, TRUNCATE_CACHETABLES);

            if(DROP_CACHETABLES_FIRST)
            {
                cache.dropTable(tableName);
            }

            // Create the table based on the metadata for the current statement, when necessary.
            cache.cacheTable(tableName, cacheSource, KEEP_CACHETABLES_INDEX, APPEND_CACHETABLES, context);

            try
            {
                // Wrap the results so that each row is cached when it is read.
                result = JdbcObjectFactory.createProxyResultSet(result, new CacheStore() {
                    @Override
                    public void accept(Object value) throws Exception {
                        cache.cacheRow((BaseResultSet)value);
                    }
                }, new CacheStore() {
                    @Override
                    public void accept(Object value) throws Exception{
                        context.endChangeSet(tableName, (Boolean)value);
                        cache.endTransaction((Boolean)value);
                    }
                }, context);
            }
            catch(Exception e) {
                // If wrapping fails, the change set and transaction are closed as failed and the
                // unwrapped result is returned.
                context.endChangeSet(tableName, false);
                cache.endTransaction(false);
            }
        }
        return result;
    }
    // The AutoCache feature will cache a row at time as it reads.
    private boolean isAutoCacheEnabled() {
        return context.isAutoCache();
    }

    /**
     * Executes a cache query.
     */
    private PreparedQuery executeCacheCommand(ParsedQuery query, List<ColumnValue> parameters, int[] affectedRows) throws Exception {
        // A primary cache is required. A node that is not a CacheStatement gives an empty result;
        // no statement, or a SELECT, goes to the transaction path, GETDELETED to the temp path,
        // and other statements fail.
        CacheDatabase cache = context.primaryCache;
        if(cache == null){
            throw ErrorFactory.create("ExecutionException",
                    "Cannot execute command: Cache has not been configured.");
        }
        if(!(query.node instanceof CacheStatement)){
            return JdbcObjectFactory.createEmptyResultSet();

        }
        CacheStatement s = (CacheStatement)query.node;
        if(s.statement != null || s.isMetaOnly() || s.isDirect()) {
            if(s.statement == null || s.statement instanceof SelectStatement) {
                return executeTransactionQuery(cache, query, parameters, affectedRows, true);
            }
            else if(s.statement instanceof GetDeletedStatement)
            {
                return executeTempQuery(cache, query, parameters, affectedRows, true);
            } else {
                throw ErrorFactory.create("ExecutionException",
                        "Unsupported cache query: {0}", s.statement.getSql());
            }
        }else{
            throw ErrorFactory.create("ExecutionException",
                    "Invalid query [{0}].", query.getText());
        }
    }

    /**
     * Executes a cache query.
     */
    public PreparedQuery executeTempQuery(CacheDatabase cache, ParsedQuery query, List<ColumnValue> parameters, int[] affectedRows, boolean createSync) throws Exception {
        // Reset the affected amount since this is the first execution of the query.
        affectedRows[0] = -1;

        // The wrapped statement runs through the backend state in mode 0 with its own request
        // state, and the caller's request state is restored in finally.
        CacheStatement node = (CacheStatement)query.node;
        ParsedQuery cacheQuery = ParsedQuery.fromStatement(node.statement);
        int count = 0;

        String targetName = node.tableName;
        this.state.setCommand(cacheQuery);
        CacheCommandState existingRequest = context.cacheState;
        int mode = 0;
        context.cacheState = new CacheCommandState(mode, cacheQuery, parameters, context);
        try {
            PreparedQuery result = this.state.execute(mode, parameters, affectedRows);
            // If the temp table does not exist, the remote query didn't return results.
            if(cache.hasTable(targetName)){
                CacheQueryInfo cacheSource = new CacheQueryInfo(cacheQuery, context);
                cache.cacheTable(targetName, cacheSource, node.keepIndex || cache.getSettings().isKeepIndex(), node.append || cache.getSettings().isAppend(), createSync ? context : null);

                if(createSync){
                    context.beginChangeSet(targetName, cacheSource, false);
                }
                while (result.moveNext()) {
                    cache.addRow((BaseResultSet)result);
                    // A row is counted only when the cache reports a positive row count after
                    // adding it.
                    if(cache.getRowCount() > 0) {
                        count++;
                    }
                }
                // Commit local data.
                cache.endTransaction(true);
                if(createSync){
                    context.endChangeSet(targetName, true);
                }
                affectedRows[0] = count;
            }else{
                return JdbcObjectFactory.createEmptyResultSet();
            }
        } catch (Exception e){
            // mark that the current cache task failed
            cache.endTransaction(false);
            if(createSync){
                context.endChangeSet(targetName, false);
            }
            throw e;
        } finally {
            context.cacheState = existingRequest;
        }
        // Cache tasks always return an empty set.
        return JdbcObjectFactory.createEmptyResultSet();
    }


    /**
     * Executes a cache query.
     */
    public PreparedQuery executeTransactionQuery(CacheDatabase cache, ParsedQuery query, List<ColumnValue> parameters, int[] affectedRows, boolean createSync) throws Exception {
        // Reset the affected amount since this is the first execution of the query.
        affectedRows[0] = -1;

        PreparedQuery result;
        // BEGIN with an id stores a new connection, with auto-commit off, in the static map; ids
        // match case-insensitively, so "tx1" and "TX1" are the same. COMMIT and ROLLBACK end and
        // remove it.
        CacheStatement node = (CacheStatement)query.node;
        // BEGIN, COMMIT or ROLLBACK with no id fails.
        if((node.begin || node.rollback || node.commit )
                && (node.transactionId == null || node.transactionId.length() <= 0)){
            throw ErrorFactory.create("ExecutionException", "Transaction Id was missing.");
        } else if(node.transactionId != null && node.transactionId.length() > 0) {
            if(node.begin) {
                // If the driver already has this connection open, error. The ident must be unique.
                if(openTransactions.containsKey(node.transactionId.toUpperCase())){
                    throw ErrorFactory.create("ExecutionException", "Transaction [{0}] is already open.", node.transactionId);
                }
                // Create the connection for the caller to use.
                CacheDatabase transConnection = context.openConnection();
                // Start the transaction and remember it.
                openTransactions.put(node.transactionId.toUpperCase(), transConnection);
                transConnection.inTransaction = true;
                transConnection.open();
                transConnection.getConnection().setAutoCommit(false);
                return JdbcObjectFactory.createEmptyResultSet();

            } else {
                // For other commands with an id, the cache argument is replaced by the open
                // transaction's connection, and a plain cache command falls through to cache into
                // that connection.
                cache = openTransactions.get(node.transactionId.toUpperCase());
                if(cache == null){
                    throw ErrorFactory.create("ExecutionException", "The transaction [{0}] does not exist.", node.transactionId);
                } else if(node.commit){
                    cache.getConnection().commit();
                    cache.close();
                    openTransactions.remove(node.transactionId.toUpperCase());
                    return JdbcObjectFactory.createEmptyResultSet();
                } else if(node.rollback) {
                    cache.getConnection().rollback();
                    cache.close();
                    openTransactions.remove(node.transactionId.toUpperCase());
                    return JdbcObjectFactory.createEmptyResultSet();
                }
            }

        }
        if(node.newName != null && node.newName.length() > 0){
            // The rename happens before caching, and the target becomes the new name.
            cache.renameTable(node.tableName, node.newName);

            node.tableName = node.newName;
        }
        // Without a statement there is nothing to cache.
        if(node.statement == null){
            // With no statement, for example a rename alone, nothing is read from the backend.
            return JdbcObjectFactory.createEmptyResultSet();
        } else {
            query = ParsedQuery.fromStatementWith(node.statement,context.getIdentifierQuoteStyle());
        }
        String targetName = node.tableName;
        this.state.setCommand(query);
        CacheCommandState existingRequest = context.cacheState;
        int mode = 0;
        if(node.bulk || node.isMetaOnly()) {
            // Bulk and meta-only loads run in mode 2.
            mode = 2;
        }
        context.cacheState = new CacheCommandState(mode, query, parameters, context);
        result = this.state.execute(mode, parameters, affectedRows);
        CacheQueryInfo cacheSource = new CacheQueryInfo(query, context);
        CacheSettings settings = cache.getSettings();
        // Each option is on when either the statement or the cache settings turn it on.
        boolean TRUNCATE_CACHETABLES = node.truncate || settings.isTruncate();
        boolean DROP_CACHETABLES_FIRST = node.dropFirst || settings.isDropFirst();
        boolean APPEND_CACHETABLES = node.append || settings.isAppend();
        boolean KEEP_CACHETABLES_INDEX = node.keepIndex || settings.isKeepIndex();
        boolean CONTINUE_CACHETABLES_ON_ERROR = node.continueOnError || settings.isContinueOnError();
        boolean isSuccessful = true;
        int count = 0;
        try {
            // Handle change tracking.
            if(createSync){
                context.beginChangeSet(targetName, cacheSource, TRUNCATE_CACHETABLES);
            }

            if(DROP_CACHETABLES_FIRST)
            {
                cache.dropTable(targetName);
            }

            // Create the table based on the metadata for the current statement, when necessary.
            cache.cacheTable(targetName, cacheSource, KEEP_CACHETABLES_INDEX, APPEND_CACHETABLES, createSync ? context : null);

            if(TRUNCATE_CACHETABLES) {
                // Truncate mode brackets the rows with cache.begin and uses insertRow; otherwise
                // cacheRow is used.
                cache.begin();
            }
            StringBuilder errors = new StringBuilder();
            while (result.moveNext()) {
                try {
                    if(TRUNCATE_CACHETABLES)
                    {
                        cache.insertRow((BaseResultSet)result);
                    }
                    else
                    {
                        cache.cacheRow((BaseResultSet)result);
                    }
                } catch (Exception cacheE){
                    // With continue-on-error each failed row is listed by its 1-based position and
                    // the loop goes on; count includes failed rows. Any failure then raises one
                    // exception, so the transaction is discarded. Example: 5 rows with row 3
                    // failing log "Failed to cache row [3]".
                    if(CONTINUE_CACHETABLES_ON_ERROR) {
                        errors.append(
                                "Failed to cache row [").append(count+1).append("] ")
                                .append(StringUtil.messageOf(cacheE))
                                .append(System.getProperty("line.separator"));
                    }
                    else {
                        throw cacheE;
                    }
                }
                count++;
            }
            if(errors.length() > 0){
                throw new Exception(errors.toString());
            }
            affectedRows[0] = count;

        } catch (Exception e){
            if(count > 0 && node.append) {
                // In append mode the message also gives how many rows were processed before the
                // failure.
                e = new Exception(StringUtil.messageOf(e) + " Cache update affected: " + count + ".");
            }
            context.logMessage("Cache failed: " + StringUtil.messageOf(e), 0);
            isSuccessful = false;
            throw e;
        }
        finally {
            // The change set, transaction, request state and backend result are always closed or
            // restored, on success and on failure.
            if(createSync){
                context.endChangeSet(targetName, isSuccessful);
            }
            // Commit the local changes on success, discard them otherwise.
            cache.endTransaction(isSuccessful);
            context.cacheState = existingRequest;
            result.close();
        }
        // Cache tasks always return an empty set.
        return JdbcObjectFactory.createEmptyResultSet();
    }

    private boolean isCacheTableQuery(ParsedQuery command) {
        if(command.node == null){
            // Commands without a statement node are never cache-table queries.
            return false;
        } else {
            return QueryBuilder.isCacheTable(command.node.tableName);
        }
    }

    /**
     * Executes a command for the database cachedb.
     */
    private PreparedQuery executeTempCommand(ParsedQuery query, int mode, List<ColumnValue> parameters, int[] affectedRows) throws Exception {
        CacheDatabase cache = context.primaryCache;
        if(cache == null) {
            throw ErrorFactory.create("ExecutionException", "Cannot execute command: Cache has not been configured.");
        }

        // Runs on the primary cache with tempData false, so no missing table is created.
        return executeOnDb(cache, query, mode,  parameters, affectedRows, false);
    }

    private boolean isTempTableQuery(ParsedQuery query){
        if(query.node == null){
            return false;
        } else {
            return QueryBuilder.isTempTable(query.node.tableName);
        }
    }

    /**
     * INSERT INTO table (columns) SELECT ... FROM table#TEMP: inserts each row the SELECT reads from the temp database
     * as one INSERT with its values (built as an updategram's); the affected rows are the rows inserted.
     */
    private PreparedQuery insertFromTempTable(InsertStatement insert, int mode, List<ColumnValue> parameters, int[] affectedRows) throws Exception {
        // The SELECT runs in the temp database. For each row, insert column i takes value i+1;
        // null values are left out of the INSERT. Example: two rows each reporting 1 give
        // affectedRows 2, and Math.max keeps a -1 from lowering the total.
        ResultSet rows = (ResultSet) executeInTempDb(ParsedQuery.parseOne(insert.getSelect().toSql()), mode, parameters, new int[1]);
        int inserted = 0;
        try{
            while(rows.next()){
                SqlStatementBuilder row = new SqlStatementBuilder();
                row.tableName = insert.tableName;
                for(int i = 0; i < insert.columns.size(); i++){
                    if(rows.getObject(i + 1) != null){
                        row.afterValues.put(insert.columns.get(i).name, StringUtil.stringify(rows.getObject(i + 1)));
                    }
                }
                String statement = row.buildStatement(false);
                // executeQuery reads this.parameters, so it is replaced for each row; the caller's
                // list is put back in finally.
                this.parameters = new ArrayList<ColumnValue>();
                for(String key : row.parameters.keySet()){
                    this.parameters.add(new ColumnValue(key, row.parameters.get(key)));
                }
                inserted += Math.max(executeQuery(ParsedQuery.parseOne(statement)).getRecordsAffected(), 0);
            }
        } finally {
            rows.close();
            this.parameters = parameters;
        }
        affectedRows[0] = inserted;
        return JdbcObjectFactory.createEmptyResultSet();
    }

    /**
     * Executes a command in the temp database.
     */
    private PreparedQuery executeInTempDb(ParsedQuery query, int mode, List<ColumnValue> parameters, int[] affectedRows ) throws Exception {
        // By default, MemoryTempDB false, the connection's temp cache is used and created when it
        // is null; otherwise the query processor runs the command.
        if(!ConfigRegistry.settings.getBoolean("MemoryTempDB", false)){
            CacheDatabase primaryCache = context.tempCache;
            if(primaryCache == null ){
                primaryCache = context.createTempDatabase();
            }
            return executeOnDb(primaryCache, query, mode,  parameters, affectedRows, true);

        } else {
           return executeOn(context.queryProcessor, query, mode,  parameters, affectedRows);
        }
    }

    private PreparedQuery executeOn(CommandTarget primaryCache, ParsedQuery query, int mode, List<ColumnValue> parameters, int[] affectedRows ) throws Exception {

        // The table name is normalized in place on the query; only an AffectedRowsQuery result
        // gives a count.
        affectedRows[0] = -1;

        // Replace the provider specific table name with the normalized version.
        String tableName =  normalizeName(query.node.tableName);
        query.node.tableName = tableName;
        PreparedQuery result = null;
        result = primaryCache.execute(query, parameters);
        if(result instanceof AffectedRowsQuery){
            affectedRows[0] = result.getRecordsAffected();
        }

        return result;
    }

    /**
     * Directly executes a query in the specified database.
     */
    public PreparedQuery executeOnDb(CacheDatabase primaryCache, ParsedQuery query, int mode, List<ColumnValue> parameters, int[] affectedRows, boolean tempData) throws Exception {

        // Order matters: normalize the name, bind literals as parameters, translate the reparsed
        // SQL, open, create a missing temp table, then run.
        affectedRows[0] = -1;

        // Replace the provider specific table name with the normalized version.
        String tableName =  normalizeName(query.node.tableName);
        query.node.tableName = tableName;
        // Add arguments as typed parameters.
        bindParameters(query, parameters);
        // Translation happens after binding, so bound literals appear as @param references.
        String localQuery = primaryCache.translate(ParsedQuery.parseOne(query.toSql()));

        primaryCache.open();

        try{

            if (tempData) {

                // A LastResultInfo table that doesn't exist yet may only be created.
                if(tableName.equalsIgnoreCase("LastResultInfo") && !primaryCache.hasTable(tableName)){
                    // Only a create may run before the table exists.
                    if(query.asCreate() == null){
                        throw ErrorFactory.create("ExecutionException", "There are no results to retrieve from the last results table.");
                    }
                }
                // If the table does not exist and the query is not drop or create, then create it.
                else if(!primaryCache.hasTable(tableName) && query.asDrop() == null  && query.asCreate() == null) {
                    // Without flexibleschema a missing table is created from backend column
                    // metadata by CACHE SCHEMA ONLY. With it, an INSERT creates the table from its
                    // own columns.
                    if(!ConfigRegistry.settings.getBoolean("flexibleschema")){
                        // Query backend for schema info.
                        String schemaQuery = "CACHE SCHEMA ONLY SELECT * FROM [" + tableName + "]";
                        try{
                            ParsedQuery schemaQueryCommand = ParsedQuery.parseOne(schemaQuery);
                            int[] temp = new int[1] ;
                            executeTransactionQuery(primaryCache, schemaQueryCommand, new ArrayList(), temp, false);
                        } catch (Exception e){
                            context.logMessage("Executed query: " + schemaQuery + ". ", 0);
                            context.logMessage("Temp database failed: " + StringUtil.messageOf(e) + ".", 0);
                            throw ErrorFactory.create("ExecutionException",
                                    "Unable to create the table in the temp database. Detail: {0}",StringUtil.messageOf(e));
                        }
                    } else if(query.asInsert()!= null) {     // Flexible Schema, this is an insert.
                        StringBuilder builder = new StringBuilder();
                        CacheDbConnection connection = primaryCache.getConnection();
                        boolean isFirst = true;
                        builder.append("CREATE TABLE ").append(connection.quote(tableName)).append(" (");
                        for (ColumnRef column : query.asInsert().columns) {
                            if(!isFirst){
                                builder.append(", ");
                            }
                            // Create a name based on the column name.
                            String columnName = column.name;
                            String columnType = "text";
                            if(column.value.kind == TokenKind.Number){
                                // A number token gives a double column; any other token, such as
                                // an @param reference, gives text.
                                columnType = "double";
                            }
                            builder.append(connection.quote(columnName)).append(" ").append(columnType);
                            isFirst = false;
                        }
                        builder.append(")");


                        // Create the table from the inserted columns.
                        primaryCache.executeUpdate(builder.toString(), new ArrayList());

                    }
                }
            }
            // requiresCache decides between reading rows and taking an update count; passthrough
            // always reads rows.
            if(requiresCache(query, context)){
                return JdbcObjectFactory.createCacheResultSet(primaryCache, primaryCache.executeQuery(localQuery, mode, parameters));
            } else {
                affectedRows[0] = primaryCache.executeUpdate(localQuery, parameters);
                primaryCache.finish();
                return JdbcObjectFactory.createEmptyResultSet();
            }
        } catch(Exception e) {
            context.logMessage("Executed query: " + localQuery + ". ", 0);
            String errorMessage = tempData ? ("Temp database failed: ") : ("Cache failed: ");
            context.logMessage(errorMessage + StringUtil.messageOf(e) + ".", 0);
            // On failure the query is logged, the database is finished, and the error is wrapped
            // in a QueryException.
            primaryCache.finish();
            throw QueryException.create(e);
        }
    }

    /**
     * Example: with "param0" and "param1" taken and index 1, the loop moves to 2 and returns
     * "param2".
     */
    private String uniqueName(String tableName, List<String> names, int index){
        while(names.contains(tableName + index)){
            index ++;
        }
        return tableName + index;
    }

    /**
     * Replaces literal column values of insert, update and upsert statements with typed parameters.
     */
    private void bindParameters(ParsedQuery command, List<ColumnValue> parameters) throws Exception {

        // Only INSERT, UPDATE and UPSERT are bound. Each literal becomes a new parameter with an
        // @name token; a date or datetime column gets a reformatted date value and type datetime;
        // NULL literals stay as they are.
        Statement2 stmt = null;
        if(command.asInsert() != null){
            stmt = command.asInsert();
        } else if(command.asUpdate() != null){
            stmt = command.asUpdate();
        } else if(command.asUpsert() != null){
            stmt = command.asUpsert();
        }
        List<String> setParams = new ArrayList<String>();

        if(stmt != null){
            // Cache the parameter names are they are created
            for (int i=0; i< parameters.size(); i++){
                setParams.add(parameters.get(i).name);
            }
            // Binding runs only when some column isn't a parameter yet. Example: INSERT (A, B)
            // VALUES (@p, 'x') has 2 columns and 1 parameter, so 'x' becomes param1 or the next
            // free name.
            if(stmt.columns.size() > stmt.getParamList().size()){
                List columns = context.getColumnsOf(stmt.tableName);
                for (int i=0; i< stmt.columns.size(); i++){
                    // Literals that report isSet are left as they are.
                    if(stmt.columns.get(i).value.isParameter()) {
                        continue;
                    }

                    String type = "string";
                    String targetName = stmt.columns.get(i).name;
                    // The column's DataType from the table metadata sets the type, and "string" is
                    // kept when no column matches or DataType is empty.
                    for (Object info : columns) {
                        boolean isColumnMatch = targetName.equalsIgnoreCase( ((ExecutionContext)info).get("ColumnName"));
                        if(!isColumnMatch){
                            continue;
                        }

                        if(!StringUtil.isEmpty(((ExecutionContext)info).get("DataType"))){
                            type = ((ExecutionContext)info).get("DataType");
                        }
                        break;
                    }

                    Object value = stmt.columns.get(i).value.text;
                    // Bind parameters, but ignore "is null" replacements.
                    if(stmt.columns.get(i).value.kind != TokenKind.Null){
                        if(!StringUtil.isEmpty(stmt.columns.get(i).value.text) && (type.equals("datetime") || type.equals("date"))){
                            value = FormatterRegistry.parseDate(stmt.columns.get(i).value.text).toDateString();
                        }
                        // The name starts from the column index, so column 1 tries "param1" first.
                        String name = uniqueName("param", setParams, i);
                        ColumnValue column = new ColumnValue(name, value);
                        if(!StringUtil.isEmpty(stmt.columns.get(i).value.text) && (type.equals("datetime") || type.equals("date"))){
                            column.type = "datetime";
                        }
                        parameters.add(column);
                        setParams.add(name);

                        stmt.columns.get(i).value.text = "@" + name;
                        stmt.columns.get(i).value.kind = TokenKind.Identifier;
                    }

                }
            }
        }

    }

    private ParsedQuery rewriteCommand(ParsedQuery command) throws Exception {
        // Cache-table commands are returned as they are; others get a copy of currentCommand's
        // node, not the argument's, with the table prefix stripped.
        if(isCacheTableQuery(command)) {
            return command;
        } else if (currentCommand.node == null) {
            throw ErrorFactory.create("ExecutionException",
                    "Nontext commands cannot be executed in the cache.");
        } else {
            // Strip the table name prefix from a copy of the statement.
            Statement2 workingCopy = currentCommand.node.copy();
            workingCopy.tableName = QueryBuilder.stripPrefix(workingCopy.tableName);
            return ParsedQuery.fromStatement(workingCopy);
        }
    }

    /**
     * Loads a cache table using the cache database.
     */
    private PreparedQuery loadCacheTable() throws Exception {
        // With AutoCache the primary cache is used; otherwise a new database is built from the
        // cache driver and connection string. Either one becomes the secondary cache that
        // executeTableSelect reads.
        CacheDatabase cache = null;
        if (isAutoCacheEnabled())
            cache = context.primaryCache;
        else
            cache = new CacheDatabase(context.getCacheDriver(), context.getCacheConnectionString());

        cache.context = this.context;
        // Verbosity above 10 turns off cache logging.
        if(this.context.getVerbosity() > 10){
            cache.logEnabled = false;
        }
        this.context.secondaryCache = cache;
        ParsedQuery queryCommand = ParsedQuery.parseOne("CACHE WITH TRUNCATE " + currentCommand.asLoadMemoryQuery().sql);
        int[] affectedRows = new int[1] ;
        // A null parameter list is replaced by an empty one.
        return executeTransactionQuery(cache, queryCommand, this.parameters != null ? this.parameters : new ArrayList(), affectedRows, false);
    }

    /**
     * Runs a memory query against the cache database.
     */
    private PreparedQuery executeTableSelect(int mode, List<ColumnValue> params, int[] affectedRows) throws Exception {
        ResultSet rs = null;
        CacheDatabase cache;
        // Online without AutoCache the secondary cache filled by loadCacheTable is read; otherwise
        // the primary cache. The query binds this.parameters, not params, and errors from
        // getResultsFor are ignored.
        if (!isRemote() && !this.isAutoCacheEnabled())
            cache = context.secondaryCache;
        else
            cache = context.primaryCache;

        try{
            cache.open();
            String tableName = currentCommand.asMemoryQuery().tableName;

            rs = cache.executeQuery(currentCommand.asMemoryQuery().value, 0, parameters);
            try {
                context.getResultsFor(tableName);
            } catch (Exception ex) {
            }

            return JdbcObjectFactory.createCacheResultSet(cache, rs);
        }catch (Exception e){
            cache.finish();
            throw QueryException.create(e);
        }
    }

    private boolean isRemote() {
        // True exactly when the connection reports offline.
        return context.isOffline();
    }

    /**
     * Executes a system query (on system tables).
     */
    private PreparedQuery executeSystemQuery() throws Exception {
        // The schema cache is opened and loaded before the meta query runs, and the result is
        // marked as having unreliable metadata.
        CacheDatabase schemaCache =  context.schemaCache;

        try{
            schemaCache.open();
            context.loadSchemaCache();
            if(schemaCache != null){
                ResultSet rs = (schemaCache.executeQuery(currentCommand.asMetaQuery().text,0,this.parameters));
                MetaDataResult mdrs = (MetaDataResult)JdbcObjectFactory.createCacheResultSet(schemaCache, rs);
                mdrs.setMetaDataIsReliable(false);
                return mdrs;
            }
        } catch (Exception e){
            // Drop the system tables so that they are rebuilt.
            String[] cacheTables = new String[] { "asys_tables", "asys_tablecolumns",
                "asys_procedures", "asys_procedureparameters", "asys_constraints",
                "asys_constraintcolumns"};
            // On failure the six asys_ tables are dropped so that the next load rebuilds them;
            // drop errors are ignored.
            for (int i=0; i< cacheTables.length; i++){
                try {
                    schemaCache.dropTable(cacheTables[i]);
                } catch (Exception ex){
                    // ignore failures when deleting cache data.
                }
            }
            schemaCache.finish();
            throw QueryException.create(e);
        }
        return JdbcObjectFactory.createEmptyResultSet();
    }
    /**
     * Gets whether a query returns a result set (true) or only an affected row count (false).
     */
    private boolean requiresCache(ParsedQuery command, FreshBooksConnection context){

        if(context.isQueryPassthrough()){
            return true;
        }

        // Example: an INSERT gives false, so its update count is recorded; a SELECT gives true.
        return command.asSelect() != null
                || command.asGetDeleted() != null
                || command.asMetaQuery() != null
                || command.asMemoryQuery() != null;
    }
    /**
     * Retrieves the column information for the specified query.
     */
    public List<ExecutionContext> getColumnInfo(ParsedQuery command) throws Exception {

        List<ExecutionContext> info = null;
        this.currentCommand = command;

        // Stores the table name and command, starts a new request state, and returns null when the
        // column source is neither kind.
        this.tableName = command.node.tableName;
        ScriptRegistry registry = this.context.getSchemaStore();
        QueryBuilderMode type = QueryBuilder.getColumnSource(this.context.getDataFolder(), registry, tableName);
        // Start a new request state.
        context.cacheState = new CacheCommandState(batchSize, command, this.parameters, context);
        if(type == QueryBuilderMode.FROM_COLUMNS){
            info = (List) this.context.getColumnsOf(tableName);
        } else if (type == QueryBuilderMode.FROM_SCRIPTINFO){
            info = (List) this.context.getColumns(tableName);
        }

        return info;

    }

    /**
     * Retrieves the schema information for the specified query.
     */
    public List<ExecutionContext> getSchemaInfo(ParsedQuery command) throws Exception {
        List<ExecutionContext> info = null;
        this.currentCommand = command;

        // Same flow as getColumnInfo, except that column sources use the ADO.NET schema form.
        this.tableName = command.node.tableName;
        ScriptRegistry registry = this.context.getSchemaStore();
        QueryBuilderMode type = QueryBuilder.getColumnSource(this.context.getDataFolder(), registry, tableName);
        // Start a new request state.
        context.cacheState = new CacheCommandState(batchSize, command, this.parameters, context);
        if(type == QueryBuilderMode.FROM_COLUMNS){
            info = (List) this.context.getColumnSchema(tableName, SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA);
        } else if (type == QueryBuilderMode.FROM_SCRIPTINFO){
            info = (List) this.context.getColumns(tableName);
        }

        return info;

    }


    private String normalizeName(String query) {
        return QueryBuilder.toTempName(query);
    }

    /**
     * Executes the statement as-is through the connection.
     */
    private PreparedQuery executeDirect() throws Exception {
        // The connection prepares the command with the current parameter list.
        return context.prepareQuery(currentCommand, this.parameters);
    }

    public static boolean isSystemQuery(FreshBooksConnection ctx, ParsedQuery command){
        // With IncludeDualTable, a select from dual in any case is a system query; otherwise a
        // select whose table starts with sys_ in any case, for example "SYS_Tables".
        if(ctx.getBooleanProperty("IncludeDualTable",false) && command.asSelect() != null
                && command.asSelect().tableName.toLowerCase().equals("dual"))
        {
            return true;
        }
        else
        {
            if(command.asSelect() != null)
                return command.asSelect().tableName.toLowerCase().startsWith("sys_");
            else
                return false;
        }
    }
}
