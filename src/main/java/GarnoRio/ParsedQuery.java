/*
 * Turns query text into typed statement objects and wraps each one with its source text, a
 * QueryType and any parse error. parse and parseAll first test for XML input; otherwise
 * parseTokens reads the first keyword, builds the matching statement from the same token stream,
 * and then, unless the static skipRewrite flag is set, rewrites table and column names through
 * resolveNames and its helpers. The flag is shared static state: synchronized static methods set
 * it, run one parseTokens call and reset it to false. parseAll feeds one QueryParser through
 * repeated parses and stops after the first result that carries an error. toSqlWith renders a
 * statement back to text, and joinWith concatenates several rendered results.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The ParsedQuery instances represent single structured queries. ParsedQuery
 * instances are produced by ParsedQuery.parseOne() and ParsedQuery.parseAll().
 * They contain a statement, plus its source text and query type.
 */
public class ParsedQuery
{
    /**
     * UNPARSED is the default and is kept for empty statements and for failures before any keyword
     * matched; UNKNOWN is recorded when the first keyword matched no branch in parseTokens.
     */
    public enum QueryType
    {
        UNPARSED,
        SELECT,
        DELETE,
        INSERT,
        UPSERT,
        UPDATE,
        CACHE,
        REPLICATE,
        GETDELETED,
        METAQUERY,
        MEMORYQUERY,
        LOADMEMORYQUERY,
        RESET,
        EXEC,
        CALL,
        CREATE,
        DROP,
        COMMIT,
        XML,
        UNKNOWN;
    
        /**
         * Returns a separate array of the constants in declaration order, from UNPARSED first to
         * UNKNOWN last.
         */
        public static final QueryType[] copyValues()
        {
            return (QueryType[])values().clone();
        }

        /**
         * Enum.valueOf needs the exact constant name, so a name that matches no constant throws
         * IllegalArgumentException and a null name throws NullPointerException.
         */
        public static QueryType fromName(String stringValue)
        {
            return Enum.valueOf(QueryType.class, stringValue);
        }
    }

    // When set, parsed statements are returned without name resolution
    private static boolean skipRewrite = false;

    /**
     * Holds the statement text the parser reported; toSqlWith replaces it with freshly rendered
     * text whenever the statement is non-null.
     */
    private String sql;
    /**
     * Null for empty or failed parses, in which case every as* accessor returns null.
     */
    private Statement2 statement;
    
    private QueryType type = QueryType.UNPARSED;

    /**
     * Set only by parseTokens, for an empty statement or a caught exception; successful results
     * keep null.
     */
    private Exception error = null;

    /**
     * Public reference set to the same object as statement by the constructor.
     */
    public Statement2 node;

    public String getText() { return sql; }
    public QueryType getType() { return type; }
    /**
     * True for CALL, EXEC and UNKNOWN. An UNKNOWN result only comes from an unrecognized first
     * keyword, so for text such as "FOO bar" this returns true even though the result carries an
     * error and no statement.
     */
    public Boolean isExecutable() 
    {
        return type == QueryType.CALL || type == QueryType.EXEC || type == QueryType.UNKNOWN;
    }

    public Exception getError() { return error; }

    // The accessors under the names the connection uses.
    public String getSql() { return getText(); }
    public Exception getParseError() { return getError(); }
    public SelectQuery getSelect() { return asSelect(); }
    public CreateStatement getCreateTable() { return asCreate(); }
    public GetDeletedStatement getDeleted() { return asGetDeleted(); }
    
    /**
     * Returns o as T only when clazz.isInstance(o) holds, otherwise null; a null o also yields
     * null because isInstance(null) is false, so the unchecked cast cannot fail here.
     */
    public static<T> T castTo(Object o, Class<T> clazz) 
    {
        return clazz.isInstance(o) ? (T)o : null;
    }    
    
    /**
     * Each as* accessor returns the statement only if it is of the requested class; for example,
     * asSelect on an INSERT result returns null instead of throwing.
     */
    public CreateStatement asCreate() { return castTo(statement, CreateStatement.class); }
    public UnexpectedTokenException asCommit() { return castTo(statement, UnexpectedTokenException.class); }
    public DropStatement asDrop() { return castTo(statement, DropStatement.class); }
    public SelectQuery asSelect() { return castTo(statement, SelectQuery.class); }
    public DeleteStatement asDelete() { return castTo(statement, DeleteStatement.class); }
    public InsertStatement asInsert() { return castTo(statement, InsertStatement.class); }
    public UpsertStatement asUpsert() { return castTo(statement, UpsertStatement.class); }
    public UpdateStatement asUpdate() { return castTo(statement, UpdateStatement.class); }
    public CacheStatement asCache() { return castTo(statement, CacheStatement.class); }
    public ReplicateStatement asReplicate() { return castTo(statement, ReplicateStatement.class); }
    public GetDeletedStatement asGetDeleted() { return castTo(statement, GetDeletedStatement.class); }
    public ResetStatement asReset() { return castTo(statement, ResetStatement.class); }
    public ExecStatement asExec() { return castTo(statement, ExecStatement.class); }
    public CallStatement asCall() { return castTo(statement, CallStatement.class); }
    public MetaQueryCommand asMetaQuery() { return castTo(statement, MetaQueryCommand.class); }
    public MemoryQueryStatement asMemoryQuery() { return castTo(statement, MemoryQueryStatement.class); }
    public LoadMemoryQueryStatement asLoadMemoryQuery() { return castTo(statement, LoadMemoryQueryStatement.class); }
    public XmlStatement asXml() { return castTo(statement, XmlStatement.class); }
    
    /**
     * Protected, so instances come from the static factories in this class or its subclasses.
     */
    protected ParsedQuery(String sql, Statement2 statement, QueryType type)
    {
        this.statement = statement;
        this.sql = sql;
        this.node = statement;
        this.type = type;
    }
    
    /**
     * A plain text prefix test that does not tokenize: leading whitespace is trimmed and case
     * ignored, but anything else in front of the keyword, such as a parenthesis, makes it false. A
     * null argument throws NullPointerException.
     */
    public static boolean isSelect(String sql)
    {
        return sql.trim().toLowerCase().startsWith("select");
    }
    
    /**
     * Renders the statement to SQL and parses that text again through parseTokens directly, so the
     * XML test is skipped and only the first statement in the rendered text is read. Names are
     * resolved unless skipRewrite is set at that moment; outside parse and parseFlagged it is
     * false.
     */
    public static ParsedQuery fromStatement(Statement2 statement)
    {
        return parseTokens(new QueryParser(statement.toSql()));
    }    

    /**
     * Same as fromStatement, but renders with the given format options before parsing again.
     */
    public static ParsedQuery fromStatementWith(Statement2 statement, FormatOptions formatOptions)
    {
        return parseTokens(new QueryParser(statement.toSql(formatOptions)));
    }    
    
    /**
     * The XML test runs first; only non-XML text reaches the token path. The class-level lock
     * makes the flag value set here the one parseTokens sees, because parseTokens locks the same
     * class monitor. parseTokens catches Exception itself, so the reset to false after the call
     * runs for any parse failure. Only one statement is read.
     */
    public static synchronized ParsedQuery parse(String sql, boolean skipRewriteFlag)
    {
        ParsedQuery result = parseXml(sql);

        if (result == null)
        {
            skipRewrite = skipRewriteFlag;
            result = parseTokens(new QueryParser(sql));
            skipRewrite = false;
        }

        return result;        
    }

    /**
     * Parses one statement with name resolution switched on.
     */
    public static ParsedQuery parseOne(String sql)
    {
        return parse(sql, false);
    }

    /**
     * Applies the caller's flag around one parseTokens call on an existing parser, so parseAll can
     * continue from where the previous statement ended.
     */
    private static synchronized ParsedQuery parseFlagged(QueryParser tokens, boolean skipRewriteFlag)
    {
        skipRewrite = skipRewriteFlag;
        ParsedQuery result = parseTokens(tokens);
        skipRewrite = false;
        return result;
    }

    /**
     * Marks the statement start, then dispatches on the first token; each constructor consumes the
     * rest of that statement from the same parser. Any exception from a constructor, from name
     * resolution or from the unknown-keyword branch is caught below and returned as an errored
     * result, so this method never throws an Exception.
     */
    private static synchronized ParsedQuery parseTokens(QueryParser tokens)
    {
        QueryType queryType = QueryType.UNPARSED;
        Statement2 result = null;
        
        try
        {
            tokens.startStatement();

            Token token = tokens.nextToken();
        
            // An empty first token is reported without throwing: the result has type UNPARSED, no
            // statement, and a positioned error.
            if (token.isEmpty())
            {
                ParsedQuery emptyResult = new ParsedQuery(tokens.getStatementText(), null, queryType);
                emptyResult.error = tokens.withPosition(ErrorFactory.create("Empty statement."));
                return emptyResult;
            }
            else if(token.equals("SELECT"))
            {
                queryType = QueryType.SELECT;
                result = new SelectQuery(tokens);
            }
            else if(token.equals("DELETE"))
            {
                queryType = QueryType.DELETE;
                result = new DeleteStatement(tokens);
            }
            else if(token.equals("INSERT"))
            {
                queryType = QueryType.INSERT;
                result = new InsertStatement(tokens);
            }
            else if(token.equals("UPSERT"))
            {
                queryType = QueryType.UPSERT;
                result = new UpsertStatement(tokens);
            }
            else if(token.equals("UPDATE"))
            {
                queryType = QueryType.UPDATE;
                result = new UpdateStatement(tokens);
            }
            else if(token.equals("CACHE"))
            {
                queryType = QueryType.CACHE;
                result = new CacheStatement(tokens);
            }
            else if(token.equals("REPLICATE"))
            {
                queryType = QueryType.REPLICATE;
                result = new ReplicateStatement(tokens);
            }
            else if(token.equals("GETDELETED"))
            {
                queryType = QueryType.GETDELETED;
                result = new GetDeletedStatement(tokens);
            }
            else if(token.equals("METAQUERY"))
            {
                queryType = QueryType.METAQUERY;
                result = new MetaQueryCommand(tokens);
            }
            else if(token.equals("MEMORYQUERY"))
            {
                queryType = QueryType.MEMORYQUERY;
                result = new MemoryQueryStatement(tokens);
            }		
            else if (token.equals("LOADMEMORYQUERY"))
            {
                queryType = QueryType.LOADMEMORYQUERY;
                result = new LoadMemoryQueryStatement(tokens);
            }
            else if(token.equals("RESET"))
            {
                queryType = QueryType.RESET;
                result = new ResetStatement(tokens);
            }
            else if(token.equals("EXEC") || token.equals("EXECUTE"))
            {
                queryType = QueryType.EXEC;
                result = new ExecStatement(tokens);
            }
            else if(token.equals("CALL"))
            {
                queryType = QueryType.CALL;
                result = new CallStatement(tokens);
            }
            else if (token.equals("CREATE"))
            {
                queryType = QueryType.CREATE;
                result = new CreateStatement(tokens);
            }
            else if (token.equals("DROP"))
            {
                queryType = QueryType.DROP;
                result = new DropStatement(tokens);
            }
            else if(token.equals("COMMIT"))
            {
                queryType = QueryType.COMMIT;
                result = new UnexpectedTokenException(tokens);
            }
            else
            {
                // The type is set before the throw so that the catch block records UNKNOWN and not
                // UNPARSED.
                queryType = QueryType.UNKNOWN;
                throw tokens.withPosition(ErrorFactory.create("Unrecognized keyword: {0}", new Object[] {token.text}));
            }
        
            // Resolution runs only while the flag is off, and only for the listed statement
            // classes. A CACHE statement is resolved through the statement it wraps, and only when
            // that statement is a SelectQuery.
            if (!skipRewrite && (
                (result instanceof SelectQuery) ||
                (result instanceof InsertStatement2) ||
                (result instanceof UpdateStatement) ||
                (result instanceof DeleteStatement)))
            {
                resolveNames(result);
            }
            else if (!skipRewrite && (result instanceof CacheStatement) && ((CacheStatement)result).statement instanceof SelectQuery)
            {
                resolveNames(((CacheStatement)result).statement);
            }
        }
        catch(Exception e)
        {
            // The error result keeps the parser's statement text and whatever type had been
            // reached, with a null statement.
            ParsedQuery errorResult = new ParsedQuery(tokens.getStatementText(), null, queryType);
            errorResult.error = e;
            return errorResult;
        }
        
        return new ParsedQuery(tokens.getStatementText(), result, queryType);
    }
    
    /**
     * Builds the list of lowercased names a column qualifier may use, then rewrites the joins,
     * select columns, GROUP BY, ORDER BY and WHERE against it, and rebuilds the table and alias
     * maps last. The list is built before the maps are rekeyed, so alias targets are still
     * compared with the original keys. For example, an unquoted main table "db.Orders" becomes
     * "Orders" and adds "orders" to the list.
     */
    public static void resolveNames(Statement2 node) throws Exception
    {
        if(node.tableToken == null || !node.tableToken.quoted)
            node.tableName = unqualify(node.tableName);

        List nameList = new ArrayList();
        nameList.add(node.tableName.toLowerCase());

        Enumeration keyList = node.tables.keys();
        
        while (keyList.hasMoreElements())
        {
            String key = (String)keyList.nextElement();
            String value = (String)node.tables.get(key);

            // A table entry with a non-empty value contributes only the aliases that point at its
            // key; an entry with an empty value contributes the key itself, unqualified unless its
            // token was quoted, e.g. "sales.Items" adds "items".
            if (value != null && value.length() > 0)
            {
                Enumeration aliasList = node.aliases.keys();
                
                while (aliasList.hasMoreElements())
                {
                    String alias = (String)aliasList.nextElement();
                    String tableName = (String)node.aliases.get(alias);

                    if (tableName != null && tableName.equals(key))
                        nameList.add(alias.toLowerCase());
                }
            }
            else
            {
                Token keyNode = (Token)node.nameTokens.get(key);

                if (keyNode != null && keyNode.quoted)
                    nameList.add(key.toLowerCase());
                else
                    nameList.add(unqualify(key).toLowerCase());
            }
        }

        // Unquoted join table names lose their qualifiers, and join conditions are checked against
        // the same name list as the rest of the statement.
        if (node.joins != null)
        {
            for(TableSource table : node.joins)
            {
                if (table.table == null || !table.table.quoted)
                    table.tableName = unqualify(table.tableName);

                if (table.condition != null)
                    resolveExpression(table.condition, node, nameList);
            }
        }
        
        for(ColumnRef item : node.columns)
            resolveItem(item, node, nameList);
        
        if (node.groupByItems != null)
        {
            for (Token column : node.groupByItems)                                            
                ((Token)column).text = resolveIdentifier((Token)column, node, nameList);
        }
        
        if (node.orderByItems != null)
        {
            for(Assignment assignment : node.orderByItems)
            {
                if(assignment.token != null)
                {
                    // Numeric ORDER BY items are only unqualified and never checked against the
                    // table list; a plain position such as "2" stays "2".
                    if (assignment.token.kind == TokenKind.Number)
                        assignment.name = unqualify(assignment.name);
                    else
                        assignment.name = resolveIdentifier(assignment.token, node, nameList);
                }
            }
        }
        
        if (node.where != null)
            resolveExpression(node.where, node, nameList);
        
        // Strip qualifiers from unquoted table keys and alias targets
        Hashtable keysNew = new Hashtable();
        // If two keys reduce to the same unqualified name, the later put overwrites the earlier
        // one, and Hashtable enumeration order decides which entry is kept.
        keyList = node.tables.keys();

        while (keyList.hasMoreElements())
        {
            String key = (String)keyList.nextElement();
            String targetKey = key;
            
            Token keyNode = (Token)node.nameTokens.get(key);

            if (keyNode == null || !keyNode.quoted)
                targetKey = unqualify(key);

            keysNew.put(targetKey, node.tables.get(key));
        }
        
        node.tables = keysNew;
        
        keysNew = new Hashtable();
        keyList = node.aliases.keys();
        
        while (keyList.hasMoreElements())
        {
            String alias = (String)keyList.nextElement();
            String table = (String)node.aliases.get(alias);
            String targetKey = table;
            
            // Alias keys are kept as they are; only the target table name is unqualified, and the
            // quote check looks up the target's token.
            Token keyNode = (Token)node.nameTokens.get(table);

            if (keyNode == null || !keyNode.quoted)
                targetKey = unqualify(table);

            keysNew.put(alias, targetKey);
        }
        
        node.aliases = keysNew;
    }
    
    /**
     * Recurses through both sides of a BinaryExpression; any other expression is cast to
     * ColumnExpression, so a different type throws ClassCastException, which parseTokens turns
     * into an errored result. The right token is rewritten only when it is an Identifier, which
     * leaves literals untouched.
     */
    public static void resolveExpression(Expression3 expression, Statement2 node, List<String> tableNames) throws Exception
    {
        if(expression instanceof BinaryExpression)
        {
            BinaryExpression binaryExpression = (BinaryExpression)expression;
            
            resolveExpression(binaryExpression.left, node, tableNames);
            resolveExpression(binaryExpression.right, node, tableNames);
        }
        else
        {
            ColumnExpression columnExpression = (ColumnExpression)expression;
            columnExpression.left.text = resolveIdentifier(columnExpression.left, node, tableNames);
            
            if(columnExpression.right.kind == TokenKind.Identifier)
                columnExpression.right.text = resolveIdentifier(columnExpression.right, node, tableNames);

            if(columnExpression.reference != null)
                resolveItem(columnExpression.reference, node, tableNames);
        }
    }
    
    /**
     * Function arguments are resolved recursively, so nested function calls are handled to any
     * depth; everything else goes to resolveColumn.
     */
    private static void resolveItem(ColumnRef item, Statement2 node, List<String> tableNames) throws Exception
    {
        if(item instanceof FunctionExpression)
        {
            for (ColumnRef param : ((FunctionExpression)item).getArguments())
                resolveItem(param, node, tableNames);
        }
        else
        {
            resolveColumn(item, node, tableNames);
        }
    }    
        
    /**
     * Keeps the text after the last dot: "a.b.c" gives "c", "x" stays "x", and "t." gives "". A
     * null argument throws NullPointerException.
     */
    public static String unqualify(String column)
    {
        int p = column.lastIndexOf('.');
        
        if (p != -1)
            column = column.substring(p + 1);
        
        return column;
    }
    
    /**
     * Quoted tokens are returned unchanged. For dotted text, the second-to-last part must be in
     * tableNames (compared lowercased) or a "No such table" error is thrown; only that part and
     * the column part can survive. For example, "o.id" stays "o.id" when the statement has joins
     * and findAlias finds "o", but becomes "id" when there are no joins, and "db.t.c" checks "t"
     * and drops "db".
     */
    private static String resolveIdentifier(Token column, Statement2 query, List<String> tableNames) throws Exception
    {
        String result = "";
         
        if (column.quoted)
            result = column.text;
        else
        {
            String[] columnParts = column.text.split("\\.");
            
            if (columnParts.length > 0)
            {
                if (columnParts.length > 1)
                {
                    // Ensure we have a table name like this...
                    String tableName = columnParts[columnParts.length - 2];

                    if (tableName != null && tableName.length() > 0)
                    {
                        if (!tableNames.contains(tableName.toLowerCase()))
                            throw ErrorFactory.create("Parser", "No such table [{0}].", new Object[] {tableName});
                    }

                    // Keep the qualifier only when it names a known table or alias
                    if (query.joins.size() > 0
                        && findAlias(columnParts[columnParts.length - 2], query) != null)
                    {
                        result = columnParts[columnParts.length - 2] + ".";
                    }
                }
                    
                result += columnParts[columnParts.length - 1];
            }
            else
                result = column.text;
        }
            
        return result;
    }

    /**
     * Same qualifier check as resolveIdentifier, but the result is written into column.name and
     * column.table. Once the statement has joins the qualifier is always kept, and column.table
     * receives the findAlias result, which can be null. Quoted names leave both name and table
     * untouched.
     */
    private static void resolveColumn(ColumnRef column, Statement2 query, List<String> tableNames) throws Exception
    {
        if (!column.nameToken.quoted)
        {
            String[] columnParts = column.name.split("\\.");
            
            column.name = "";

            if (columnParts.length > 0)
            {
                if (columnParts.length > 1)
                {
                    // Ensure we have a table name like this...
                    String tableName = columnParts[columnParts.length - 2];

                    if (tableName != null && tableName.length() > 0)
                    {
                        if (!tableNames.contains(tableName.toLowerCase()))
                            throw ErrorFactory.create("Parser", "No such table [{0}].", new Object[] {tableName});
                    }

                    if (query.joins.size() > 0)
                    {
                        String aliasName = findAlias(columnParts[columnParts.length - 2], query);
                        
                        column.name = columnParts[columnParts.length - 2] + ".";
                        column.table = aliasName;
                    }
                }
                    
                column.name += columnParts[columnParts.length - 1];
            }            
        }
    }        
        
    /**
     * A case-insensitive match with the main table or any join table returns the given name
     * itself. Otherwise the alias keys are searched case-insensitively and the last dotted part of
     * the target is returned; for example, alias "c" mapped to "sales.Customers" yields
     * "Customers". With no match the result is null.
     */
    private static String findAlias(String tableName, Statement2 query)
    {
        String tableAlias = null;
        
        if (tableName.toLowerCase().equals(query.tableName.toLowerCase()))
            tableAlias = tableName;            
        else                
        {
            for (TableSource table: query.joins)
            {
                if (tableName.toLowerCase().equals(table.tableName.toLowerCase()))
                    tableAlias = tableName;
            }
        }                        
                
        // Did not find it in the FROM clause, could be an alias
        if (tableAlias == null)
        {
            Enumeration keys = query.aliases.keys();
            
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                    
                if (tableName.equalsIgnoreCase(key))
                {
                    tableAlias = (String)query.aliases.get(key);
                    
                    // Use the last part of a dotted table name
                    String[] columnParts = tableAlias.split("\\.");
                    
                    if (columnParts.length > 0)
                        tableAlias = columnParts[columnParts.length - 1];
                    break;
                }
            }
        }
        
        return tableAlias;
    }

    /**
     * Skips leading characters that are space or whitespace characters; if the first other
     * character is '<', the whole input, including that leading whitespace, becomes an
     * XmlStatement of type XML with no name resolution. Empty or all-blank input returns null, so
     * the caller falls through to the token path.
     */
    private static ParsedQuery parseXml(String xml)
    {
        int i;

        for (i = 0; i < xml.length(); i++)
        {
            if (!Character.isSpaceChar(xml.charAt(i)) && !Character.isWhitespace(xml.charAt(i)))
            {
                break;
            }
        }

        if ((i < xml.length()) && (xml.charAt(i) == '<'))
        {
            XmlStatement statement = new XmlStatement(xml);
            return new ParsedQuery(xml, (Statement2)statement, QueryType.XML);
        }

        return null;
    }

    /**
     * Statements are parsed one after another from a single parser. The first errored result is
     * still added, and then the loop stops; for input whose second statement starts with an
     * unknown keyword, the array holds two entries and the last one carries the error. XML input
     * always yields a one-element array.
     */
    public static ParsedQuery[] parseAll(String sql, boolean skipRewrite) throws Exception
    {
        ArrayList result = new ArrayList();
        
        ParsedQuery xmlResult = parseXml(sql);

        if (xmlResult == null)
        {
            QueryParser tokens = new QueryParser(sql);
        
            while (!tokens.atEnd())
            {
                ParsedQuery nextResult = parseFlagged(tokens, skipRewrite);
                
                if (nextResult == null) 
                    continue;
            
                result.add(nextResult);
                
                if (nextResult.getError() != null)
                    break;
                
                // Skip an empty token between statements
                if (tokens.peek().isEmpty())
                    tokens.next();
            }
        
            // Thrown only when the loop added nothing, for instance when the parser was already at
            // its end.
            if (result.size() == 0)
                throw tokens.withPosition(ErrorFactory.create("Empty statement."));
        }
        else
        {
            result.add(xmlResult);
        }
        
        return (ParsedQuery[])result.toArray(new ParsedQuery[0]);
    }
    
    /**
     * The copy keeps the text and type, but not the error, and calls copy() on the statement, so
     * it needs a result whose statement is set.
     */
    public ParsedQuery copy()
    {
        return new ParsedQuery(sql, statement.copy(), type);
    }    
    
    public String toSql()
    {
        return toSqlWith(FormatOptions.DEFAULT);
    }
            
    /**
     * With normalized options, a SelectQuery with a subquery is merged in place before rendering,
     * so the statement stays changed afterwards. The rendered text also replaces the stored sql.
     * For a null statement the stored source text is returned unchanged.
     */
    public String toSqlWith(FormatOptions options)
    {
        if (statement != null)
        {
            if (options.isNormalized() && statement instanceof SelectQuery)
            {
                SelectQuery query = (SelectQuery)statement;
                
                if (query.subquery != null)
                    query.mergeSubquery();
            }
                
            this.sql = statement.toSql(options);
        }
            
        return this.sql;
    }
        
    public static String joinWith(ParsedQuery[] nodes)
    {
        return joinWith(nodes, FormatOptions.DEFAULT);
    }
    
    /**
     * Separates entries with "; " and adds no trailing separator, so an empty array gives "". Each
     * call also overwrites every query's stored text through toSqlWith.
     */
    public static String joinWith(ParsedQuery[] nodes, FormatOptions formatOptions)
    {
        StringBuilder result = new StringBuilder();

        boolean first = true;

        for (ParsedQuery statement : nodes)
        {
            if (!first)
                result.append("; ");

            result.append(statement.toSqlWith(formatOptions));

            first = false;
        }

        return result.toString();
    }
    
    
}
