/*
 * Resolves named query properties to strings by inspecting the parsed statement held in a
 * QueryContext. resolveValue hands each key to resolveProperty, which compares the key
 * case-insensitively and reads the context's query, parameters, schema rows and mode. Most
 * branches return an empty string when the part of the statement they need is absent. WHERE
 * clauses are rendered by two recursive walkers: appendCriteria substitutes bound parameter values
 * using the schema's SystemDataType, while appendFilter formats for the temp-db dialect through
 * appendOperand and appendValue using the schema's DataType. Exceptions escaping a branch are
 * rethrown as a FunctionException that carries the key.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.List;

public class QueryPropertyProvider extends PropertyProvider {
    /** Whether formula columns are sent to the service (the FreshBooks API computes none). */
    static final boolean SERVER_FORMULAS = false;
    /**
     * Property keys; resolveProperty matches string literals rather than these constants, so
     * changing a constant's value alone does not change which branch a key reaches.
     */
    public static final String TABLE = "Table";
    public static final String JOIN_TABLE = "JoinTable";
    public static final String TEMP_SELECT_TABLE = "TempSelectTable";
    public static final String QUERY = "Query";
    public static final String INSERT_SELECT = "InsertSelect";
    public static final String UPSERT_SELECT = "UpsertSelect";
    public static final String UPDATE_SELECT = "UpdateSelect";
    public static final String DELETE_SELECT = "DeleteSelect";
    public static final String ALIASED_QUERY = "AliasedQuery";
    public static final String MS_QUERY = "MSQuery";
    public static final String CRITERIA = "Criteria";
    public static final String CRITERIA_Q = "Criteriaq";
    public static final String CRITERIA_TEMP_DB = "CriteriaTempDB";
    public static final String ORDER_BY = "OrderBy";
    public static final String ORDER_BY_Q = "OrderByq";
    public static final String GROUP_BY = "GroupBy";
    public static final String GROUP_BY_Q = "GroupByq";
    public static final String LIMIT = "Limit";
    public static final String OFFSET = "Offset";
    public static final String SELECT_COLUMNS = "SelectColumns";
    public static final String PARAMETER_NAMES = "ParameterNames";
    public static final String PARAMETER_VALUES = "ParameterValues";
    public static final String PARAMETER_DATA_TYPES = "ParameterDataTypes";
    public static final String IS_JOIN = "IsJoin";
    public static final String IS_SCHEMA_ONLY = "IsSchemaOnly";
    public static final String NULL_UPDATES = "NullUpdates";
    public static final String BULK_OPERATION_COLUMNS = "BulkOperationColumns";
    public static final String TEMP_TABLE_COLUMNS = "TempTableColumns";

    @Override
    public List<String> getSupportedKeys() {
        List list = new ArrayList();
        list.add(TABLE);
        list.add(TEMP_SELECT_TABLE);
        list.add(QUERY);
        list.add(INSERT_SELECT);
        list.add(UPSERT_SELECT);
        list.add(UPDATE_SELECT);
        list.add(DELETE_SELECT);
        list.add(ALIASED_QUERY);
        list.add(CRITERIA);
        list.add(CRITERIA_Q);
        list.add(CRITERIA_TEMP_DB);
        list.add(ORDER_BY);
        list.add(ORDER_BY_Q);
        list.add(GROUP_BY);
        list.add(GROUP_BY_Q);
        list.add(LIMIT);
        list.add(OFFSET);
        list.add(SELECT_COLUMNS);
        list.add(PARAMETER_NAMES);
        list.add(PARAMETER_VALUES);
        list.add(PARAMETER_DATA_TYPES);
        list.add(IS_JOIN);
        list.add(IS_SCHEMA_ONLY);
        list.add(NULL_UPDATES);
        list.add(BULK_OPERATION_COLUMNS);
        list.add(TEMP_TABLE_COLUMNS);
        return list;
    }
    @Override
    public String resolveValue(String str, final QueryContext ctx) throws FunctionException {
        return this.resolveProperty(str, ctx);
    }
    
    /**
     * Dispatches on the key with a chain of case-insensitive comparisons; a key that matches no
     * branch returns an empty string, except MSQuery, which is handled after the chain.
     */
    private String resolveProperty(final String str, final QueryContext ctx) {
        try {
            // Schema rows are scanned by the Criteria and CriteriaTempDB branches to find a
            // column's data type by name.
            final List schemaRows = ctx.schema;
            // a load-memory query replaces the context query and yields no value
            if (ctx.query.asLoadMemoryQuery() != null) {
                // This runs before any key is checked, so whatever key is asked for, the context
                // now holds the parsed load-memory SQL and later resolutions on the same context
                // see that statement.
                ctx.query = ParsedQuery.parseOne(ctx.query.asLoadMemoryQuery().sql);
                return "";
            }
            if (str.equalsIgnoreCase("Query")) {
                return ctx.query.getText();
            }
            if (str.equalsIgnoreCase("InsertSelect")) {
                // The four *Select keys return the SQL of the statement's temporary select, or an
                // empty string when the statement is another kind or has no temp select.
                return (ctx.query.asInsert() != null && ctx.query.asInsert().getTempSelect() != null) ? ctx.query.asInsert().getTempSelect().getSql() : "";
            }
            if (str.equalsIgnoreCase("UpsertSelect")) {
                return (ctx.query.asUpsert() != null && ctx.query.asUpsert().getTempSelect() != null) ? ctx.query.asUpsert().getTempSelect().getSql() : "";
            }
            if (str.equalsIgnoreCase("UpdateSelect")) {
                return (ctx.query.asUpdate() != null && ctx.query.asUpdate().getTempSelect() != null) ? ctx.query.asUpdate().getTempSelect().getSql() : "";
            }
            if (str.equalsIgnoreCase("DeleteSelect")) {
                return (ctx.query.asDelete() != null && ctx.query.asDelete().getTempSelect() != null) ? ctx.query.asDelete().getTempSelect().getSql() : "";
            }
            if (str.equalsIgnoreCase("TempSelectTable")) {
                // Checks insert, delete, update and upsert in that order and takes the table name
                // of the first temp select found.
                String tempTable = "";
                if (ctx.query.asInsert() != null && ctx.query.asInsert().getTempSelect() != null) {
                    tempTable = ctx.query.asInsert().getTempSelect().tableName;
                }
                else if (ctx.query.asDelete() != null && ctx.query.asDelete().getTempSelect() != null) {
                    tempTable = ctx.query.asDelete().getTempSelect().tableName;
                }
                else if (ctx.query.asUpdate() != null && ctx.query.asUpdate().getTempSelect() != null) {
                    tempTable = ctx.query.asUpdate().getTempSelect().tableName;
                }
                else if (ctx.query.asUpsert() != null && ctx.query.asUpsert().getTempSelect() != null) {
                    tempTable = ctx.query.asUpsert().getTempSelect().tableName;
                }
                return tempTable;
            }
            if (str.equalsIgnoreCase("AliasedQuery")) {
                return ctx.query.toSql();
            }
            // MSQuery skips this whole block and falls through to the dialect rendering after it;
            // every other key is answered inside.
            if (!str.equalsIgnoreCase("MSQuery")) {
                if (str.equalsIgnoreCase("SelectColumns")) {
                    final StringBuffer sb = new StringBuffer();
                    // Builds a de-duplicated comma list of column names; list records names
                    // already written so each appears once.
                    if (ctx.query != null && ctx.query.asSelect() != null && ctx.query.asSelect().columns != null) {
                        final ArrayList list = new ArrayList();
                        for (final ColumnRef next : ctx.query.asSelect().columns) {
                            // Constant columns have no source column to request, so they are left
                            // out.
                            if (next.kind == ColumnKind.Constant) {
                                continue;
                            }
                            if (next.kind == ColumnKind.Formula) {
                                final FunctionExpression formula = (FunctionExpression)next;
                                if (SERVER_FORMULAS) {
                                    this.appendFormula(formula, sb);
                                }
                                else {
                                    // With SERVER_FORMULAS false a formula is replaced by the
                                    // plain columns it reads, found recursively; for example Name,
                                    // UPPER(Name), Email yields "Name,Email".
                                    this.collectColumnNames((FunctionExpression)next, sb, list);
                                }
                            }
                            else {
                                if (list.contains(next.name)) {
                                    continue;
                                }
                                list.add(next.name);
                                if (sb.length() > 0) {
                                    sb.append(",");
                                }
                                sb.append(next.name);
                            }
                        }
                    }
                    if (sb.length() == 0) {
                        // When nothing was collected (no select, no columns, or only constants)
                        // every column is requested.
                        sb.append("*");
                    }
                    return sb.toString();
                }
                // Criteriaq brackets the column names; Criteria writes them bare.
                if (str.equalsIgnoreCase("Criteria") || str.equalsIgnoreCase("Criteriaq")) {
                    final boolean quoted = str.equalsIgnoreCase("Criteriaq");
                    final StringBuilder sb = new StringBuilder();
                    if (ctx.query != null && ctx.query.asSelect() != null && ctx.query.asSelect().where != null) {
                        this.appendCriteria(ctx.query.asSelect().where, sb, ctx.parameters, schemaRows, ctx.query.asSelect().columns, quoted);
                    }
                    String result = sb.toString();
                    // strip the outermost parentheses
                    if (result.length() > 2) {
                        result = result.substring(1, result.length() - 1);
                    }
                    return result;
                }
                if (str.equalsIgnoreCase("CriteriaTempDB")) {
                    final StringBuilder sb = new StringBuilder();
                    if (ctx.query != null && ctx.query.asSelect() != null && ctx.query.asSelect().where != null) {
                        // Unlike the Criteria branch, the result keeps its outer parentheses and
                        // is formatted with the temp-db dialect's options.
                        this.appendFilter(ctx.query.asSelect().where, sb, SqlDialects.tempDb.getFormat(), ctx.query.asSelect().columns, schemaRows);
                    }
                    return sb.toString();
                }
                if (str.equalsIgnoreCase("OrderBy") || str.equalsIgnoreCase("OrderByq")) {
                    final boolean quoted = str.equalsIgnoreCase("OrderByq");
                    final StringBuilder sb = new StringBuilder();
                    // Produces items such as "Name ASC, Date DESC", or "[Name] ASC" for OrderByq;
                    // any direction other than Asc is written as DESC.
                    if (ctx.query.node != null && ctx.query.node.orderByItems != null) {
                        final List orderBy = ctx.query.node.orderByItems;
                        int count = 0;
                        for (final Assignment assignment : ((List<Assignment>)orderBy)) {
                            if (count++ != 0) {
                                sb.append(", ");
                            }
                            if (quoted) {
                                sb.append("[" + assignment.name + "]");
                            }
                            else {
                                sb.append(assignment.name);
                            }
                            sb.append(" " + ((assignment.direction == Direction.Asc) ? "ASC" : "DESC"));
                        }
                    }
                    return sb.toString();
                }
                if (str.equalsIgnoreCase("GroupBy") || str.equalsIgnoreCase("GroupByq")) {
                    final boolean quoted = str.equalsIgnoreCase("GroupByq");
                    final StringBuilder sb = new StringBuilder();
                    // Joins the grouping tokens' text with ", ", bracketing each for GroupByq.
                    if (ctx.query.node != null && ctx.query.node.groupByItems != null) {
                        final List groupBy = ctx.query.node.groupByItems;
                        int count = 0;
                        for (final Token next2 : ((List<Token>)groupBy)) {
                            if (count++ != 0) {
                                sb.append(", ");
                            }
                            if (quoted) {
                                sb.append("[" + next2.text + "]");
                            }
                            else {
                                sb.append(next2.text);
                            }
                        }
                    }
                    return sb.toString();
                }
                if (str.equalsIgnoreCase("Limit")) {
                    String result = "";
                    // A negative rowLimit means no limit was given and yields an empty string; 0
                    // and above are returned as digits, as is rowOffset below.
                    if (ctx.query != null && ctx.query.asSelect() != null && ctx.query.asSelect().rowLimit >= 0) {
                        result = result + ctx.query.asSelect().rowLimit;
                    }
                    return result;
                }
                if (str.equalsIgnoreCase("Offset")) {
                    String result = "";
                    if (ctx.query != null && ctx.query.asSelect() != null && ctx.query.asSelect().rowOffset >= 0) {
                        result = result + ctx.query.asSelect().rowOffset;
                    }
                    return result;
                }
                if (str.equalsIgnoreCase("ParameterNames")) {
                    String result = "";
                    // The three Parameter* keys return empty when the context has no parameter
                    // list; otherwise entries keep the parameter order, so names, values and types
                    // line up by position.
                    if (ctx.parameters == null) {
                        return result;
                    }
                    for (int i = 0; i < ctx.parameters.size(); ++i) {
                        if (i > 0) {
                            result += ",";
                        }
                        final ColumnValue columnValue = ctx.parameters.get(i);
                        result += columnValue.name;
                    }
                    return result;
                }
                else if (str.equalsIgnoreCase("ParameterValues")) {
                    String result = "";
                    if (ctx.parameters == null) {
                        return result;
                    }
                    final int count = ctx.parameters.size();
                    final String[] array = new String[count];
                    for (int i = 0; i < count; ++i) {
                        final ColumnValue columnValue = ctx.parameters.get(i);
                        // A parameter with no value contributes a null entry to the join rather
                        // than the text "null".
                        array[i] = ((columnValue.value == null) ? null : columnValue.value.toString());
                    }
                    return StringUtil.join(",", array, true);
                }
                else if (str.equalsIgnoreCase("ParameterDataTypes")) {
                    String result = "";
                    if (ctx.parameters == null) {
                        return result;
                    }
                    for (int i = 0; i < ctx.parameters.size(); ++i) {
                        if (i > 0) {
                            result += ",";
                        }
                        final ColumnValue columnValue = ctx.parameters.get(i);
                        result += columnValue.dataType;
                    }
                    return result;
                }
                else if (str.equalsIgnoreCase("Table")) {
                    // Checks select, insert, upsert, delete, update and get-deleted statements in
                    // that order and returns the first table name found.
                    if (ctx != null) {
                        if (ctx.query.asSelect() != null) {
                            return ctx.query.asSelect().tableName;
                        }
                        if (ctx.query.asInsert() != null) {
                            return ctx.query.asInsert().tableName;
                        }
                        if (ctx.query.asUpsert() != null) {
                            return ctx.query.asUpsert().tableName;
                        }
                        if (ctx.query.asDelete() != null) {
                            return ctx.query.asDelete().tableName;
                        }
                        if (ctx.query.asUpdate() != null) {
                            return ctx.query.asUpdate().tableName;
                        }
                        if (ctx.query.asGetDeleted() != null) {
                            return ctx.query.asGetDeleted().tableName;
                        }
                    }
                    return "";
                }
                else if (str.equalsIgnoreCase("IsJoin")) {
                    if (ctx != null) {
                        String result = "false";
                        if (ctx.query.asSelect() != null && ctx.query.asSelect().joins != null && ctx.query.asSelect().joins.size() > 0) {
                            result = "true";
                        }
                        return result;
                    }
                    return "";
                }
                else if (str.equalsIgnoreCase("JoinTable")) {
                    if (ctx != null) {
                        // Returns the text "false" when the select has no joins; otherwise a comma
                        // list of the joined tables' names.
                        String tables = "false";
                        if (ctx.query.asSelect() != null && ctx.query.asSelect().joins != null && ctx.query.asSelect().joins.size() > 0) {
                            tables = "";
                            for (final TableSource tableSource : ctx.query.asSelect().joins) {
                                if (tables.length() > 0) {
                                    tables = tables + ",";
                                }
                                tables = tables + tableSource.tableName;
                            }
                        }
                        return tables;
                    }
                    return "";
                }
                else if (str.equalsIgnoreCase("IsSchemaOnly")) {
                    // Only mode 2 reports true; every other mode gives "false".
                    if (ctx.mode == 2) {
                        return "true";
                    }
                    return "false";
                }
                else if (str.equalsIgnoreCase("NullUpdates")) {
                    final StringBuffer sb = new StringBuffer(200);
                    if (ctx.query.asUpdate() != null) {
                        // Lists the update's target columns that will be set to null: for example
                        // SET a = NULL, b = @p with @p unbound or null, c = 5 gives "a,b".
                        for (final ColumnRef column : ctx.query.asUpdate().columns) {
                            boolean isNull = false;
                            if (column.value != null && !column.value.equals(Token.NULL_TOKEN)) {
                                // A literal value never counts as null; only a NULL token, a
                                // missing value or a parameter that is missing or valueless does.
                                if (column.value.isParameter()) {
                                    final ColumnValue parameter = BoolParser.findParameter(ctx.parameters, column.value.text);
                                    if (parameter == null || parameter.value == null) {
                                        isNull = true;
                                    }
                                }
                            }
                            else {
                                isNull = true;
                            }
                            if (isNull) {
                                if (sb.length() > 0) {
                                    sb.append(",");
                                }
                                sb.append(column.name);
                            }
                        }
                    }
                    return sb.toString();
                }
                else if (str.equalsIgnoreCase("BulkOperationColumns")) {
                    List columnNames = null;
                    // Insert, update and upsert take the statement's own column names, while
                    // delete takes them from its temp select, which is where this key differs from
                    // TempTableColumns.
                    if (ctx.query.asInsert() != null && ctx.query.asInsert().getTempSelect() != null) {
                        columnNames = ctx.query.asInsert().getColumnNames();
                    }
                    else if (ctx.query.asUpdate() != null && ctx.query.asUpdate().getTempSelect() != null) {
                        columnNames = ctx.query.asUpdate().getColumnNames();
                    }
                    else if (ctx.query.asUpsert() != null && ctx.query.asUpsert().getTempSelect() != null) {
                        columnNames = ctx.query.asUpsert().getColumnNames();
                    }
                    else if (ctx.query.asDelete() != null && ctx.query.asDelete().getTempSelect() != null) {
                        columnNames = ctx.query.asDelete().getTempSelect().getColumnNames();
                    }
                    if (columnNames != null) {
                        final StringBuilder sb = new StringBuilder();
                        for (final String s : (List<String>)columnNames) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append("[" + s + "]");
                        }
                        return sb.toString();
                    }
                    return "";
                }
                else {
                    // Any key that reached this point without a match gets an empty string.
                    if (!str.equalsIgnoreCase("TempTableColumns")) {
                        return "";
                    }
                    List columnNames = null;
                    // Takes the column names of the temp select for every statement kind, each
                    // wrapped in brackets, for example "[Id],[Name]".
                    if (ctx.query.asInsert() != null && ctx.query.asInsert().getTempSelect() != null) {
                        columnNames = ctx.query.asInsert().getTempSelect().getColumnNames();
                    }
                    else if (ctx.query.asUpdate() != null && ctx.query.asUpdate().getTempSelect() != null) {
                        columnNames = ctx.query.asUpdate().getTempSelect().getColumnNames();
                    }
                    else if (ctx.query.asUpsert() != null && ctx.query.asUpsert().getTempSelect() != null) {
                        columnNames = ctx.query.asUpsert().getTempSelect().getColumnNames();
                    }
                    else if (ctx.query.asDelete() != null && ctx.query.asDelete().getTempSelect() != null) {
                        columnNames = ctx.query.asDelete().getTempSelect().getColumnNames();
                    }
                    if (columnNames != null) {
                        final StringBuilder sb = new StringBuilder();
                        for (final String s : (List<String>)columnNames) {
                            if (sb.length() > 0) {
                                sb.append(",");
                            }
                            sb.append("[" + s + "]");
                        }
                        return sb.toString();
                    }
                    return "";
                }
            }
            try {
                // MSQuery reparses the query text and renders it in the sqlServer dialect; if
                // parsing or rendering throws, the original text is returned unchanged instead of
                // failing.
                final ParsedQuery parsed = ParsedQuery.parse(ctx.query.getText(), true);
                return SqlDialects.sqlServer.render(parsed);
            }
            catch (Exception ex) {
                return ctx.query.getText();
            }
        }
        catch (Exception ex2) {
            // Reports failures under the key being resolved, with the message extracted from the
            // underlying exception.
            throw new FunctionException(str, StringUtil.getMessage(ex2), ex2);
        }
    }
    
    /**
     * Walks a formula's arguments depth-first, appending each non-function argument's name once;
     * list is shared with the SelectColumns loop so names already written there are not repeated.
     */
    private void collectColumnNames(final FunctionExpression formula, final StringBuffer sb, final List list) {
        for (final ColumnRef next : formula.getArguments()) {
            if (next instanceof FunctionExpression) {
                this.collectColumnNames((FunctionExpression)next, sb, list);
            }
            else {
                if (list.contains(next.name)) {
                    continue;
                }
                list.add(next.name);
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(next.name);
            }
        }
    }
    
    /**
     * Writes a formula as name(arguments), recursing into nested functions; used only when
     * SERVER_FORMULAS is true.
     */
    private void appendFormula(final FunctionExpression formula, final StringBuffer sb) {
        if (sb.length() > 0) {
            sb.append(",");
        }
        boolean first = true;
        sb.append(formula.name + "(");
        for (final ColumnRef next : formula.getArguments()) {
            if (next instanceof FunctionExpression) {
                sb.append(((FunctionExpression)next).name + "(");
                this.appendFormula((FunctionExpression)next, sb);
                sb.append(")");
            }
            else {
                if (first) {
                    first = false;
                }
                else {
                    sb.append(",");
                }
                sb.append(next.name);
            }
        }
        sb.append(")");
    }
    
    /**
     * Renders a condition tree recursively: each AND/OR node becomes "(left AND right)" and each
     * comparison becomes "(column OP value)", so the whole result is parenthesised once more than
     * needed.
     */
    private void appendCriteria(final Expression3 condition, final StringBuilder sb, final List<ColumnValue> parameters, final List<ExecutionContext> schemaRows, final List<ColumnRef> columns, final boolean quoted) throws FunctionException {
        if (condition instanceof BinaryExpression) {
            final BinaryExpression compound = (BinaryExpression)condition;
            sb.append("(");
            this.appendCriteria(compound.left, sb, parameters, schemaRows, columns, quoted);
            sb.append(" ");
            switch (compound.operator) {
                case And: {
                    sb.append("AND ");
                    break;
                }
                case Or: {
                    sb.append("OR ");
                    break;
                }
            }
            this.appendCriteria(compound.right, sb, parameters, schemaRows, columns, quoted);
            sb.append(")");
        }
        else {
            final ComparisonExpression comparison = (ComparisonExpression)condition;
            String columnName = comparison.left.text;
            // map a select alias back to its column name
            for (final ColumnRef next : columns) {
                // The loop does not stop at the first hit, so if several non-function columns
                // share the alias the last one's name is used.
                if (!(next instanceof FunctionExpression) && next.alias.equals(columnName)) {
                    columnName = next.name;
                }
            }
            sb.append("(");
            if (quoted) {
                sb.append("[" + columnName + "]");
            }
            else {
                sb.append(columnName);
            }
            sb.append(" ").append(comparison.operator.toUpperCase()).append(" ");
            Token value = comparison.right;
            // A parameter is replaced by its bound value; if the parameter is missing or has no
            // value the parameter token text is written as is.
            if (comparison.right.isParameter() && parameters != null) {
                final ColumnValue parameter = BoolParser.findParameter(parameters, comparison.right.text);
                if (parameter != null && parameter.value != null) {
                    TokenKind type = TokenKind.Str;
                    String dataType = "string";
                    // The first schema row whose ColumnName matches decides the type; if none
                    // matches the value stays a string.
                    for (final ExecutionContext row : schemaRows) {
                        if (row.get("ColumnName") != null && Base64Codec.namesEqual(row.get("ColumnName"), columnName)) {
                            dataType = row.get("SystemDataType").toLowerCase();
                            break;
                        }
                    }
                    if (!dataType.equals("string")) {
                        // Any data type other than "string" is treated as a number, so the value
                        // is formatted with token kind Number instead of Str.
                        type = TokenKind.Number;
                    }
                    value = new Token(parameter.value.toString(), type);
                }
            }
            if (value.isParameter()) {
                sb.append(value.text);
            }
            else {
                sb.append(QueryParser.formatToken(value, FormatOptions.DEFAULT));
            }
            sb.append(")");
        }
    }
    
    /**
     * Mirrors appendCriteria for the temp-db format but types each comparison from the schema's
     * DataType and delegates the sides to appendOperand and appendValue.
     */
    private void appendFilter(final Expression3 condition, final StringBuilder sb, final FormatOptions format, final List<ColumnRef> columns, final List<ExecutionContext> schemaRows) throws FunctionException {
        if (!(condition instanceof BinaryExpression)) {
            final ComparisonExpression comparison = (ComparisonExpression)condition;
            String columnName = comparison.left.text;
            for (final ColumnRef next : columns) {
                if (!(next instanceof FunctionExpression) && next.alias.equals(columnName)) {
                    columnName = next.name;
                }
            }
            String dataType = "string";
            for (final ExecutionContext row : schemaRows) {
                if (row.get("ColumnName") != null && Base64Codec.namesEqual(row.get("ColumnName"), columnName)) {
                    dataType = row.get("DataType").toLowerCase();
                    break;
                }
            }
            sb.append("(");
            this.appendOperand(comparison, sb, format, dataType);
            // A comparison without an operator is written as the operand alone, for example
            // "(col)".
            if (comparison.operator != null && comparison.operator.length() > 0) {
                sb.append(" ").append(comparison.operator.toUpperCase()).append(" ");
                this.appendValue(comparison, sb, comparison.right, format, dataType);
            }
            sb.append(")");
            return;
        }
        final BinaryExpression compound = (BinaryExpression)condition;
        sb.append("(");
        this.appendFilter(compound.left, sb, format, columns, schemaRows);
        sb.append(" ");
        switch (compound.operator) {
            case And: {
                sb.append("AND ");
                break;
            }
            case Or: {
                sb.append("OR ");
                break;
            }
        }
        this.appendFilter(compound.right, sb, format, columns, schemaRows);
        sb.append(")");
    }
    
    private void appendOperand(final ComparisonExpression comparison, final StringBuilder sb, final FormatOptions format, final String dataType) throws FunctionException {
        // A left-side function or parameter is written as is; a column of date, datetime or time
        // type is wrapped in TIMESTAMP or TIME only when the right side is a literal, matching
        // appendValue's wrapping.
        if (comparison.leftFunction != null) {
            sb.append(comparison.leftFunction.toSqlString(format));
        }
        else if (comparison.left.isParameter()) {
            sb.append(comparison.left.format(format));
        }
        else if ((dataType.equalsIgnoreCase("date") || dataType.equalsIgnoreCase("datetime")) && !comparison.right.isParameter() && comparison.rightFunction == null) {
            sb.append("TIMESTAMP(" + QueryParser.formatToken(comparison.left, format) + ")");
        }
        else if (dataType.equalsIgnoreCase("time") && !comparison.right.isParameter() && comparison.rightFunction == null) {
            sb.append("TIME(" + QueryParser.formatToken(comparison.left, format) + ")");
        }
        else {
            sb.append(QueryParser.formatToken(comparison.left, format));
        }
    }
    
    private void appendValue(final ComparisonExpression comparison, final StringBuilder sb, final Token token, final FormatOptions format, final String dataType) throws FunctionException {
        if (comparison.rightFunction != null) {
            sb.append(comparison.rightFunction.toSqlString(format));
        }
        else if (token.isParameter()) {
            sb.append(token.format(format));
        }
        else {
            // the token text is rewritten temporarily and restored afterwards
            final String original = token.text;
            if (dataType.equalsIgnoreCase("boolean") || dataType.equalsIgnoreCase("bool")) {
                // Boolean columns compare as 1 or 0; text that StringUtil.parseBoolean does not
                // read as true, including unparsable text, becomes 0.
                token.text = (StringUtil.parseBoolean(token.text, false) ? "1" : "0");
                sb.append(token.text);
            }
            else if ((dataType.equalsIgnoreCase("date") || dataType.equalsIgnoreCase("datetime") || dataType.equalsIgnoreCase("time")) && !comparison.right.isParameter() && comparison.rightFunction == null) {
                // Date and time literals are normalised to "yyyy-MM-dd HH:mm:ss" before wrapping,
                // so a time column still receives a full date-time string inside TIME(...).
                token.text = FormatterRegistry.parseDate(token.text).format("yyyy-MM-dd HH:mm:ss");
                if (dataType.equalsIgnoreCase("date") || dataType.equalsIgnoreCase("datetime")) {
                    sb.append("TIMESTAMP(" + QueryParser.formatToken(token, format) + ")");
                }
                else {
                    sb.append("TIME(" + QueryParser.formatToken(token, format) + ")");
                }
            }
            else {
                sb.append(QueryParser.formatToken(token, format));
            }
            token.text = original;
        }
    }
}
