/*
 * Answers SELECT queries against the driver's built-in metadata tables, such as sys_tables,
 * sys_procedures, sys_tablecolumns, sys_keycolumns, sys_sqlinfo and DUAL. executeMetadataQuery
 * evaluates the WHERE clause and calls queryMetadataRows, which takes a table or procedure name
 * from that clause through resolveParameter, fetches rows from the connection, and returns them;
 * executeMetadataQuery then wraps them with a column layout chosen by the same table name. Column,
 * key-column and procedure-parameter lookups with no single resolved name expand to every matching
 * table or procedure and merge the per-item rows. The sys_sqlinfo rows are built once from
 * provider capability keywords and configured function lists, cached in a static field shared by
 * all instances, and read by filterRows, getSettingValue and the matchesSetting methods.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.List;

public class SchemaQueryFactory
{
    /**
     * connection that supplies the catalog and schema, the identity handler used to evaluate WHERE
     * clauses, and every table, view, column, key and procedure lookup made by the instance
     * methods;
     */
    private FreshBooksConnection connection;
    /**
     * sys_sqlinfo rows, built on the first getInfoRows call and then returned to every caller and
     * every instance; because of this cache, capability or function settings changed after that
     * first call are not reflected;
     */
    private static List<ExecutionContext> metadataRows;

    public SchemaQueryFactory(FreshBooksConnection connection)
    {
        this.connection = connection;
    }

    /**
     * rejects any statement that is not a SELECT with a 400 error, then fetches the rows and
     * returns them with the column layout of the named table; table names are compared
     * case-insensitively throughout;
     */
    public PreparedQuery executeMetadataQuery(ParsedQuery node, List<ColumnValue> parameters) throws Exception
    {
        if(node.asSelect() == null)
            throw QueryException.create(400, 
                ErrorFactory.format("Only SELECT queries can be executed on metadata tables."));

        List<ExecutionContext> masterRows = null;
        List<ExecutionContext> parameterRows = null;
        SelectQuery cmd = node.asSelect();
        // evaluated once against the connection's identity handler; the result only decides
        // whether rows are fetched at all;
        Object value = (cmd.where == null)? null : cmd.where.evaluate(connection.identityHandler);
       
        // a WHERE that evaluates to null or false gives an empty row list, but it still passes
        // through the layout selection below, so the caller gets an empty result with the right
        // columns; a query without WHERE always fetches;
        if((cmd.where != null) && (value == null || value.equals(false)))
        {
            //the filter can never match, so no rows are queried;
            masterRows = new ArrayList<ExecutionContext>();
        }
        else
        {
            //execute the proper query based on the table name;
            masterRows = queryMetadataRows(cmd, parameters);
        }      
        
        String proc_catalog = connection.getCatalog();
        String proc_schema = connection.getSchema();

        // each branch below pairs a table name handled in queryMetadataRows with its column
        // layout, so the two methods must list the same names;
        if(StringUtil.equalsIgnoreCase("sys_procedures", cmd.tableName))
        {
            parameterRows = new ArrayList<ExecutionContext>();

            return JdbcObjectFactory.createGeneralDescription(masterRows, QueryBuilder.PROCEDURES_SCHEMA, connection);
        }
        else if(StringUtil.equalsIgnoreCase("sys_procedureparameters", cmd.tableName))
        {
            parameterRows = new ArrayList<ExecutionContext>();
            
            return JdbcObjectFactory.createGeneralDescription(masterRows, ProcedureColumnNames.COLUMN_DESCRIPTORS, connection);
        }
        else if(StringUtil.equalsIgnoreCase("sys_tables", cmd.tableName))
        {
        	return JdbcObjectFactory.createGeneralDescription(masterRows, QueryBuilder.TABLES_SCHEMA, connection);
        }
        else if(StringUtil.equalsIgnoreCase("sys_views", cmd.tableName))
        {
        	// views reuse the table layout, since connection.getViews rows are read the same way
        	// as table rows;
        	return JdbcObjectFactory.createGeneralDescription(masterRows, QueryBuilder.TABLES_SCHEMA, connection);
        }
        else if(StringUtil.equalsIgnoreCase("sys_tablecolumns", cmd.tableName) ||
        		StringUtil.equalsIgnoreCase("sys_viewcolumns", cmd.tableName))
        {
               return JdbcObjectFactory.createGeneralDescription(masterRows, QueryBuilder.COLUMNS_SCHEMA, connection);
        }
        else if(StringUtil.equalsIgnoreCase("sys_connection_props", cmd.tableName))
        {
            // the provider's connection properties are returned directly and masterRows is not
            // used here, because queryMetadataRows fetches nothing for this name;
            return (QueryResult) ProviderMetadata.getConnectionProperties();
        }
        else if(StringUtil.equalsIgnoreCase("sys_keycolumns", cmd.tableName))
        {
               //no column rows are added for key columns;
               return JdbcObjectFactory.createGeneralDescription(masterRows, BaseDatabaseMetaData.columns(BaseDatabaseMetaData.KEY_COLUMNS), connection);
        }        
        else if(StringUtil.equalsIgnoreCase("sys_sqlinfo", cmd.tableName) || 
                StringUtil.isNullOrEmpty(cmd.tableName))
        {
        	// an empty table name is given the sys_sqlinfo layout;
        	return JdbcObjectFactory.createGeneralDescription(masterRows, QueryBuilder.SQLINFO_SCHEMA, connection);
        }
        else if(StringUtil.equalsIgnoreCase("DUAL", cmd.tableName))
        {
            return JdbcObjectFactory.createGeneralDescription(masterRows, QueryBuilder.DUAL_SCHEMA, connection);           
        }
        else
        {     
            //reads the column definitions of the table from sys_tablecolumns;
            parameterRows = null;
        	// for any other name, masterRows is the empty list from queryMetadataRows, and the
        	// table's own column rows go in as the second list for building the result;
        	parameterRows = getTableColumnRows(cmd.tableName);
        }

        return JdbcObjectFactory.createQueryResultFromLists(masterRows, parameterRows, 
            connection, node.node);
    }

    public static List<ExecutionContext> getProcedureRows(String procedure_catalog, 
        String procedure_schema)
    {
        ArrayList<ExecutionContext> rows = new ArrayList<ExecutionContext>();

        return null;
    }

    public static List<ExecutionContext> getTableRows(String procedure_catalog, 
        String procedure_schema)
    {
        ArrayList<ExecutionContext> rows = new ArrayList<ExecutionContext>();

        return null;
    }

    public static List<ExecutionContext> getViewRows(String view_catalog, 
        String view_schema)
    {
        ArrayList<ExecutionContext> rows = new ArrayList<ExecutionContext>();

        return null;
    }

    public static List<ExecutionContext> getColumnRows(String view_catalog, 
        String view_schema)
    {
        ArrayList<ExecutionContext> rows = new ArrayList<ExecutionContext>();

        return null;
    }

    /**
     * keeps the rows whose named column passes the comparison, preserving their order; "LIKE" is
     * matched case-insensitively, "=" must match exactly, and the returned list is always new,
     * even when every row matches;
     */
    public static List<ExecutionContext> filterRows(String columnName, 
        String operator, String value, 
        List<ExecutionContext> compareRows) throws FunctionException
    {
        ArrayList<ExecutionContext> rows = new ArrayList<ExecutionContext>();
        String compareValue;
        boolean bAdd;
        String likePattern;

        for(ExecutionContext row : compareRows)
        {
            compareValue = row.getValue(columnName);
            // rows without a value in the column are dropped, whatever the operator;
            if(compareValue == null) continue;

            if(operator.equalsIgnoreCase("LIKE"))
            {
                // the pattern is converted again for every row; for example "SUB%" becomes the
                // glob "SUB*";
                likePattern = convertLikePattern(value);

                if(GlobMatcher.matches(compareValue, likePattern))
                    bAdd = true;
                else
                    bAdd = false;                  
            }
            else if(operator.equals("="))
            {
                // equality ignores case, so a value "count" matches a row whose column holds
                // "COUNT";
                bAdd = compareValue.equalsIgnoreCase(value);
            }
            else
            {
                // any other operator, such as "<>", matches no row, so the result is empty;
                bAdd = false;
            }

            if(bAdd)
                rows.add(row);
        }

        return rows;
    }

    //converts the 'like' pattern to a glob pattern; drops unescaped escape chars and
    //replaces unescaped % and _ as follows:
    //% becomes *, matching any run of chars;
    //_ becomes ?, matching exactly one char;
    private static String convertLikePattern(String pattern)
    {
        boolean bPreviousEscape = false;
        boolean bEscape = false;
        char c;
        char cEscape = '\\';
        StringBuilder likePattern = new StringBuilder();

        // walks the pattern once, and bPreviousEscape tells whether the character before was an
        // unescaped backslash; for example "a\_b%" gives "a" and skips the backslash, appends "_"
        // literally because it is escaped, then "b", then "*", giving "a_b*"; two backslashes in a
        // row give one literal backslash;
        for(int n = 0; n < pattern.length(); n++)
        {
            c = pattern.charAt(n);

            bPreviousEscape = bEscape;
            if(!bPreviousEscape && c == cEscape)
                bEscape = true;
            else
                bEscape = false;

            if(bEscape)
                continue;

            if(!bPreviousEscape && c == '%')
                likePattern.append("*");
            else
            if(!bPreviousEscape && c == '_')
                likePattern.append("?");
            else
                likePattern.append(c);
        }

        return likePattern.toString();
    }

    /**
     * narrows the sys_sqlinfo rows using a WHERE clause that is a single column comparison;
     */
    public static List<ExecutionContext> getRowsForFilter(Expression3 filter) throws FunctionException
    {
        List<ExecutionContext> rows = getInfoRows();

        if(filter instanceof ColumnExpression)
        {
            ColumnExpression colExpression = (ColumnExpression) filter;

            // any other filter, or one with a missing side or operator, leaves the full cached
            // list, which is returned as the same shared object;
            if(colExpression.left != null &&
                colExpression.operator != null &&
                colExpression.right != null)
                rows = filterRows(colExpression.left.text, 
                    colExpression.operator, colExpression.right.text,
                    rows);
        }

        return rows;
    }

    /**
     * looks up a row whose Name equals the setting, ignoring case, and returns its Value, or null
     * when no row matches;
     */
    public static String getSettingValue(String setting) throws FunctionException
    {
        String value = null;
        List<ExecutionContext> filteredRows = filterRows("Name", "=", setting, getInfoRows());

        //should only have one row; single setting;
        if(filteredRows.size() > 0)
        {
            ExecutionContext row = filteredRows.get(0);
            value = row.getValue("Value");
        }

        return value;
    }

    public static boolean matchesSetting(String setting, String value) 
        throws FunctionException
    {
        return matchesSettingList(setting, value, false);
    }

    /**
     * returns true when the setting's value equals the given value, ignoring case; with
     * bCommaDelimited, each comma-separated item is trimmed and compared instead, so "AVG, COUNT,
     * MAX" matches "count"; a setting that is not present never matches;
     */
    public static boolean matchesSettingList(String setting, String value, boolean bCommaDelimited)
        throws FunctionException
    {
        String settingValue = getSettingValue(setting);
        String[] items;

        if(settingValue != null)
        {
            if(!bCommaDelimited)
                return settingValue.equalsIgnoreCase(value);
            else
            {
                items = StringUtil.split(settingValue, ',');

                for(String s : items)
                {
                    if(s.trim().equalsIgnoreCase(value))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * builds the sys_sqlinfo name/value rows in a fixed order, one row per capability, and caches
     * them;
     */
    public static List<ExecutionContext> getInfoRows() throws FunctionException
    {
        if(metadataRows != null) return metadataRows;

        ArrayList<ExecutionContext> rows = new ArrayList<ExecutionContext>();
        // the list is stored in the cache before it is filled, so any later call returns this same
        // list object;
        metadataRows = rows;

        String allAgg = "";
        // with the "aggs" keyword the row lists all aggregates; without it the value is an empty
        // string, not "NO";
        if(isCapabilityEnabled("aggs"))
            allAgg = "AVG, COUNT, MAX, MIN, SUM, DISTINCT";
        rows.add(createInfoRow("AGGREGATE_FUNCTIONS", allAgg));

        allAgg = "NO";
        if(isCapabilityEnabled("count"))
            allAgg = "YES";
        rows.add(createInfoRow("COUNT", allAgg));            

        StringBuilder operatorList = new StringBuilder();
        // operator names are joined with ", ", so ["=", "<"] becomes "=, <"; a null array leaves
        // the value empty;
        String[] operators = getOperatorNames();
        if(operators != null)
        {
            for(String name : operators)
            {
                if(operatorList.length() > 0)
                    operatorList.append(", ");

                operatorList.append(name);
            }
        }
        rows.add(createInfoRow("SUPPORTED_OPERATORS", operatorList.toString()));

        //GROUP_BY: NO, or NO_RELATION / EQUALS_SELECT with an optional SQL_GB_COLLATE
        String groupList = "NO";
        // with "groupby" and "groupbycollate" enabled but not "groupbynorelation", the value is
        // "EQUALS_SELECT, SQL_GB_COLLATE";
        if(isCapabilityEnabled("groupby"))
        {
            groupList = "";

            if(isCapabilityEnabled("groupbynorelation"))
                groupList = "NO_RELATION";
            else
                groupList = "EQUALS_SELECT";

            if(isCapabilityEnabled("groupbycollate"))
                groupList += ", " + "SQL_GB_COLLATE";
        }
        rows.add(createInfoRow("GROUP_BY", groupList));

        String allOuter = "";
        // "joins" is checked first, so when both join keywords are set the shorter list wins;
        if(isCapabilityEnabled("joins"))
            allOuter = "LEFT, RIGHT, FULL, INNER";
        else if(isCapabilityEnabled("joinsfull"))
            allOuter = "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
        else
            allOuter = "NO";
        rows.add(createInfoRow("OJ_CAPABILITIES", allOuter));

        allOuter = "NO";
        // outer joins count as supported when either join keyword is set;
        if(isCapabilityEnabled("joins") || isCapabilityEnabled("joinsfull"))
            allOuter = "YES";
        rows.add(createInfoRow("OUTER_JOINS", allOuter));  

        allOuter = "";
        // as with joins, "subqueries" takes precedence over "subqueriesfull";
        if(isCapabilityEnabled("subqueries"))
            allOuter = "COMPARISON, EXISTS, IN";
        else if(isCapabilityEnabled("subqueriesfull"))
            allOuter = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
        else
            allOuter = "NO";
        rows.add(createInfoRow("SUBQUERIES", allOuter)); 

        // unlike the rows above, function lists are joined with "," and no space;
        String list = getStringFunctions();
        rows.add(createInfoRow("STRING_FUNCTIONS", list));

        list = getNumericFunctions();
        rows.add(createInfoRow("NUMERIC_FUNCTIONS", list));

        list = getTimeDateFunctions();
        rows.add(createInfoRow("TIMEDATE_FUNCTIONS", list));  

        return rows;
    }

    //returns the configured functions as an upper-case comma list, or the defaults;
    private static String getStringFunctions()
    {
        String list = ConfigRegistry.instance.getSetting("StringFunctions");

        if(!StringUtil.isNullOrEmpty(list))
        {
            StringBuilder sb = new StringBuilder();
            String[] tokens = StringUtil.split(list, ',');

            for(String token : tokens)
            {
                // each configured name is trimmed and upper-cased, so " len , upper" becomes
                // "LEN,UPPER"; an unset or empty setting gives the default list below;
                token = token.trim();

                if(sb.length() > 0)
                    sb.append(",");
                sb.append(token.toUpperCase());
            }

            return sb.toString();
        }

        return "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
    }

    /**
     * builds the list with the same trimming and upper-casing as getStringFunctions, from the
     * NumericFunctions setting;
     */
    private static String getNumericFunctions()
    {
        String list = ConfigRegistry.instance.getSetting("NumericFunctions");

        if(!StringUtil.isNullOrEmpty(list))
        {
            StringBuilder sb = new StringBuilder();
            String[] tokens = StringUtil.split(list, ',');

            for(String token : tokens)
            {
                token = token.trim();

                if(sb.length() > 0)
                    sb.append(",");
                sb.append(token.toUpperCase());
            }

            return sb.toString();
        }

        return "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
    }

    /**
     * builds the list from the TimeDateFunctions setting in the same way, falling back to the four
     * defaults;
     */
    private static String getTimeDateFunctions()
    {
        String list = ConfigRegistry.instance.getSetting("TimeDateFunctions");

        if(!StringUtil.isNullOrEmpty(list))
        {
            StringBuilder sb = new StringBuilder();
            String[] tokens = StringUtil.split(list, ',');

            for(String token : tokens)
            {
                token = token.trim();

                if(sb.length() > 0)
                    sb.append(",");
                sb.append(token.toUpperCase());
            }

            return sb.toString();
        }

        return "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
    }

    /**
     * every info row has exactly the Name and Value columns that filterRows, getSettingValue and
     * the sys_sqlinfo filter read;
     */
    private static ExecutionContext createInfoRow(String key, String value) throws FunctionException
    {
        //create the row;
        ExecutionContext row = MetadataRowFactory.createRow();
        row.setValue("Name", key);
        row.setValue("Value", value);
        return row;
    }

    /**
     * capabilities are keywords the provider metadata reports, such as "aggs", "joins" or
     * "groupby";
     */
    private static boolean isCapabilityEnabled(String capability)
    {
        return ProviderMetadata.isKeyword(capability);
    }

    private static String[] getOperatorNames()
    {
        return ProviderMetadata.getOperators();
    }

    //returns the rows of the metadata table named in the query;
    private List<ExecutionContext> queryMetadataRows(SelectQuery cmd, List<ColumnValue> parameters) 
        throws Exception 
    {
        List<ExecutionContext> rows = null;
        boolean isProcedureParameter = false;
        String name = null;
        
        // procedure tables take their name from a ProcedureName condition, which is stripped of a
        // leading catalog and schema that match the connection's;
        isProcedureParameter = (StringUtil.equalsIgnoreCase(cmd.tableName, "sys_procedures")) || 
                (StringUtil.equalsIgnoreCase(cmd.tableName, "sys_procedureparameters"));
        
        if(isProcedureParameter)
        {            
            name = resolveParameter(cmd, "ProcedureName", 
                parameters);
            if(!StringUtil.isNullOrEmpty(name))
                name = buildQualifiedName(name);
        }
        else
        {
            // other tables look for a TableName condition first and fall back to TABLE_NAME; a
            // result of null means all tables;
            name = resolveParameter(cmd, "TableName", parameters);            
            if(name == null || name.length() <= 0)
                name = resolveParameter(cmd, "TABLE_NAME", parameters);                 
        }
        
        if(StringUtil.equalsIgnoreCase("sys_procedures", cmd.tableName))
        {
            // the resolved name narrows the list; a missing condition leaves it null;
            rows = (List) this.connection.getProcedureList(name);
        }
        else if(StringUtil.equalsIgnoreCase("sys_procedureparameters", cmd.tableName))
        {
        	rows = getProcedureParameterRows(name);
        }
        else if(StringUtil.equalsIgnoreCase("sys_tables", cmd.tableName))
        {
        	rows = (List) connection.getTables(name);
        }
        else if(StringUtil.equalsIgnoreCase("sys_views", cmd.tableName))
        {
        	rows = (List) connection.getViews(name);
        }
        else if(StringUtil.equalsIgnoreCase("sys_tablecolumns", cmd.tableName))
        {            
        	rows = getTableColumnRows(name);
        }
        else if(StringUtil.equalsIgnoreCase("sys_viewcolumns", cmd.tableName))
        {           
        	rows = getViewColumnRows(name);
        }
        else if(StringUtil.equalsIgnoreCase("sys_keycolumns", cmd.tableName))
        {            
        	rows = getKeyColumnRows(name);
        }
        else if(StringUtil.equalsIgnoreCase("sys_connection_props", cmd.tableName))
        {
            //no rows are read for the connection properties;
        }
        else if(StringUtil.equalsIgnoreCase("sys_sqlinfo", cmd.tableName))
        {            
        	// sys_sqlinfo filters on the WHERE clause itself rather than on the resolved name;
        	rows = getRowsForFilter(cmd.where);
        }
        else if(StringUtil.equalsIgnoreCase("DUAL", cmd.tableName))
        {            
            // DUAL first tests the connection, so a connection failure surfaces as an exception
            // from this query; otherwise it returns one row with DUMMY set to "X";
            connection.testConnection();
            
            rows = new ArrayList<ExecutionContext>();
            
            ExecutionContext row = MetadataRowFactory.createRow();                    
            row.setValue("DUMMY", "X");
            rows.add(row);        	
        }
        else
        {            
        	// unrecognised names give an empty list rather than null, so the caller can still
        	// build a result from it;
        	rows = new ArrayList<ExecutionContext>();
        }
        
        return rows;
    }
    
    /**
     * finds the condition on key in the WHERE clause and returns its literal text, or the bound
     * value when it is a parameter marker; returns null when the clause has no such condition;
     */
    private String resolveParameter(SelectQuery cmd, String key, List<ColumnValue> parameters) throws Exception 
    {
        String value = null;
        Token token = BoolParser.findCondition(cmd.where, key);

        if(token == null) 
            return null;
        
        if(!token.isParameter())
        {
            value = token.text;
        }
        else
        {
            // a marker with no matching entry in parameters fails the query with a 400 error
            // instead of returning null;
            ColumnValue cs = BoolParser.findParameter(parameters, token.text);
            if(cs == null)
            	throw QueryException.create(400, 
            			ErrorFactory.format("Parameter {0} was not found in the parameter collection.", 
            			new Object[]{token.text}));            
            value = StringUtil.asString(cs.value);
        }
        
        return value;
    } 
    
    /**
     * returns the column rows of one table, or of every table matching the name when it does not
     * resolve to a single table;
     */
    private List<ExecutionContext> getTableColumnRows(String tableName) throws Exception
    {
    	if(tableName == null)
    		tableName = "";    
    	
    	// a non-empty extracted name goes straight to the column-schema lookup;
    	String catalogName = QueryBuilder.extractTableName(tableName);
    	
    	if(catalogName != null && !catalogName.equals(""))
    	{
        	return (List) connection.getColumnSchema(catalogName, SchemaType.ADO_NET_SCHEMA);
    	}
    	
    	// otherwise each table returned for the name is expanded by a recursive call on its
    	// TableName value, and all the rows are merged in table order;
    	List<ExecutionContext> tableRows = (List) connection.getTables(tableName);
    	List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
    
    	for(int n = 0; n < tableRows.size(); n++)
    	{
    		copyRows(getTableColumnRows(tableRows.get(n).getValue("TableName")), 
    				rows);
    	}
    	
    	return rows;
    }
    
    /**
     * follows the same pattern for views; a null name becomes empty only for extraction, while
     * getViews receives the name as passed;
     */
    private List<ExecutionContext> getViewColumnRows(String tableName) throws Exception
    {
    	String catalogName = QueryBuilder.extractTableName(tableName == null ? "" : tableName);

    	if(!StringUtil.isNullOrEmpty(catalogName))
    	{
        	return (List) connection.getColumnSchema(catalogName, SchemaType.ADO_NET_SCHEMA);
    	}

    	List<ExecutionContext> tableRows = (List) connection.getViews(tableName);
    	List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
    	
    	for(int n = 0; n < tableRows.size(); n++)
    	{
    		copyRows(getViewColumnRows(tableRows.get(n).getValue("TableName")), 
    				rows);
    	}

    	return rows;
    }
    
    /**
     * follows the same pattern for key columns, asking the connection for key columns instead of
     * column schema;
     */
    private List<ExecutionContext> getKeyColumnRows(String tableName) throws Exception
    {
    	if(tableName == null)
    		tableName = "";
    	
    	String catalogName = QueryBuilder.extractTableName(tableName);
    	
    	if(catalogName != null && !catalogName.equals(""))
    	{
        	return (List) connection.getKeyColumns(catalogName, SchemaType.ADO_NET_SCHEMA);
    	}
    	
    	List<ExecutionContext> tableRows = (List) connection.getTables(tableName);
    	List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
    
    	for(int n = 0; n < tableRows.size(); n++)
    	{
    		copyRows(getKeyColumnRows(tableRows.get(n).getValue("TableName")), 
    				rows);
    	}
    	
    	return rows;
    }  
    
    /**
     * with a null or empty name, lists every procedure and merges the parameters of each in list
     * order; otherwise it returns the parameters of that one procedure;
     */
    private List<ExecutionContext> getProcedureParameterRows(String procedureName) throws Exception
    {
    	if(procedureName == null || procedureName.equals(""))
    	{
        	List<ExecutionContext> tableRows = (List) connection.getProcedureList(procedureName);
        	List<ExecutionContext> rows = new ArrayList<ExecutionContext>();
        
        	for(int n = 0; n < tableRows.size(); n++)
        	{
        		copyRows((List) this.connection.getProcedureParameters(
        				tableRows.get(n).getValue("ProcedureName")),
        				rows);
        	}
        	
        	return rows;    		
    	}    		
    	
    	return (List) this.connection.getProcedureParameters(procedureName);
    }   
    
    //returns the dotted name without a leading catalog and schema;
    private String buildQualifiedName(String name) 
    {
        // for example, with catalog "Main", schema "dbo" and the name "Main.dbo.Proc1", the parts
        // [Main, dbo, Proc1] lose "Main" and then "dbo", giving "Proc1";
        List<String> nameParts = splitIdentifier(name);
        String catalog = connection.getCatalog();
        String schema = connection.getSchema();

        // the size check keeps at least one part, so a bare name equal to the schema, such as
        // "dbo", is returned unchanged;
        if(nameParts.size() > 1 && catalog != null && 
            catalog.equalsIgnoreCase(nameParts.get(0)))
            nameParts.remove(nameParts.get(0));

        if(nameParts.size() > 1 && schema != null && 
            schema.equalsIgnoreCase(nameParts.get(0)))
            nameParts.remove(nameParts.get(0));
        
        StringBuilder s = new StringBuilder();
    
        for(String namePart : nameParts) 
        {
            if(s.length() > 0)
                s.append(".");
            s.append(namePart);
        }
        
        return s.toString();
    }
    
    //split the name to its components;
    private List<String> splitIdentifier(String field) 
    {
        // errors from the tokenizer are ignored and tokenizing continues, so a partly malformed
        // name still yields the tokens that could be read;
        QueryParser parser = new QueryParser(field);
        ArrayList<Token> tokens = new ArrayList<Token>();
        Token token = null;
    
        while(!parser.atEnd()) 
        {
            try 
            {
                token = parser.nextToken();
                tokens.add(token);
            } 
            catch(Exception e) 
            {
                //do nothing;
            }
        }
        
        List<String> list = new ArrayList<String>();
    
        for(Token t : tokens) 
        {
            // quoted tokens are kept whole, so dots inside quotes do not split a part; unquoted
            // text is split on every dot;
            if(t.quoted) 
                list.add(t.text);
            else
            {
                if(t.equals(".")) 
                    continue;
                
                String[] parts = StringUtil.split(t.text, ".");
                
                for(String str : parts) 
                    list.add(str);
            }
        }
    
        return list;
    }
    
    /**
     * appends the same row objects in source order; the rows are not copied;
     */
    private void copyRows(List<ExecutionContext> source, List<ExecutionContext> target)
    {
    	for(int n = 0; n < source.size(); n++)
    	{
    		target.add(source.get(n));
    	}
    }
    
    /**
     * schema variant passed to the connection's column-schema and key-column lookups; only
     * ADO_NET_SCHEMA is used in this class;
     */
    enum SchemaType {
        ADO_NET_SCHEMA,
        SYS_SCRIPT_SCHEMA
    }
  
}
