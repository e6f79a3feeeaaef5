package GarnoRio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The base of all parsed statements: the main table, the columns, the WHERE tree, the tables of FROM/JOIN with their
 * aliases, ORDER BY, GROUP BY and the row limit, plus the parsing helpers the statements share and toSql/copy.
 * Parsers read with the cursor of QueryParser; a statement is parsed when the current token is its End token.
 */
public abstract class Statement2
{
    private static final List<String> COMPARISONS = Arrays.asList("=", "<>", "!=", "<", "<=", ">", ">=");

    public String tableName = "";
    public Token tableToken;
    public String fromAlias = "";
    public String name;
    public Token token;
    public ArrayList<ColumnRef> columns = new ArrayList<ColumnRef>();
    public Expression3 where;
    public Expression3 having;
    public ArrayList<TableSource> joins = new ArrayList<TableSource>();
    /** Table name to alias ("" for none). */
    public Hashtable<String, String> tables = new Hashtable<String, String>();
    /** Alias to table name. */
    public Hashtable<String, String> aliases = new Hashtable<String, String>();
    /** Table name to the token it was read from. */
    public Hashtable<String, Token> nameTokens = new Hashtable<String, Token>();
    public ArrayList<Assignment> orderByItems = new ArrayList<Assignment>();
    public ArrayList<Token> groupByItems = new ArrayList<Token>();
    public int rowLimit = -1;
    public int rowOffset = -1;
    public boolean useLastResults = false;
    public boolean defaultValues = false;
    /** The SELECT that gives the rows of an INSERT/UPDATE/DELETE that reads another (temp) table. */
    protected SelectStatement source;
    /** The number the next '?' parameter gets (it becomes @1, @2 ...). */
    protected int parameterIndex = 1;

    /** An empty statement of the same class, for copy(); a subclass with fields of its own overrides it to copy them. */
    protected Statement2 newInstance()
    {
        try
        {
            return getClass().getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** A copy of the statement; the columns are copied, the condition trees are shared. */
    public Statement2 copy()
    {
        Statement2 s = newInstance();
        s.tableName = tableName;
        s.tableToken = tableToken;
        s.fromAlias = fromAlias;
        s.name = name;
        s.token = token;
        s.columns = new ArrayList<ColumnRef>();
        for (ColumnRef c : columns)
            s.columns.add(c.copy());
        s.where = where;
        s.having = having;
        s.joins = new ArrayList<TableSource>(joins);
        s.tables = new Hashtable<String, String>(tables);
        s.aliases = new Hashtable<String, String>(aliases);
        s.nameTokens = new Hashtable<String, Token>(nameTokens);
        s.orderByItems = new ArrayList<Assignment>(orderByItems);
        s.groupByItems = new ArrayList<Token>(groupByItems);
        s.rowLimit = rowLimit;
        s.rowOffset = rowOffset;
        s.useLastResults = useLastResults;
        s.defaultValues = defaultValues;
        s.parameterIndex = parameterIndex;
        s.source = source;
        return s;
    }

    /** The table the rows of the statement come from when it reads another (temp) table, else null. */
    public String getSourceTable()
    {
        return source != null ? source.tableName : null;
    }

    /** The SELECT the statement takes its rows from (INSERT ... SELECT), or null. */
    public SelectStatement getTempSelect()
    {
        return source;
    }

    public String getSql()
    {
        return toSql();
    }

    /** The names of the statement's columns. */
    public List<String> getColumnNames()
    {
        List<String> names = new ArrayList<String>();
        for (ColumnRef c : columns)
            names.add(c.name);
        return names;
    }

    public Statement2 cloneStatement()
    {
        return copy();
    }

    public String toSql()
    {
        return toSql(FormatOptions.DEFAULT);
    }

    public String toSql(FormatOptions options)
    {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no SQL text.");
    }

    /** The parameter tokens of the column values and of the WHERE tree, in order. */
    public List<Token> getParamList()
    {
        List<Token> list = new ArrayList<Token>();
        for (ColumnRef c : columns)
        {
            if (c.value != null && c.value.isParameter())
                list.add(c.value);
        }
        collectParams(where, list);
        return list;
    }

    private static void collectParams(Expression3 e, List<Token> list)
    {
        if (e instanceof BinaryExpression)
        {
            collectParams(((BinaryExpression)e).left, list);
            collectParams(((BinaryExpression)e).right, list);
        }
        else if (e instanceof ComparisonExpression)
        {
            ComparisonExpression c = (ComparisonExpression)e;
            if (c.left.isParameter())
                list.add(c.left);
            if (c.right.isParameter())
                list.add(c.right);
        }
    }

    // === parsing helpers =======================================================

    /** A '?' becomes the next numbered parameter. */
    protected Token parameterFor(Token t)
    {
        return t.equals(Token.placeholder) ? new Token("@" + (parameterIndex++), TokenKind.Identifier) : t;
    }

    /** Reads the next token as an integer. */
    protected static int readNumber(QueryParser parser)
    {
        Token t = parser.next();
        if (t.kind != TokenKind.Number)
            throw parser.error(ErrorFactory.format("Expected a number. Found: {0}", t.isEnd() ? "end of statement" : t.text));
        return Integer.parseInt(t.text);
    }

    /** Notes a table of the statement (and its alias) for name resolution. */
    protected void addTable(Token table, String alias)
    {
        tables.put(table.text, alias);
        nameTokens.put(table.text, table);
        if (alias.length() > 0)
            aliases.put(alias, table.text);
    }

    /** Reads the table name of the statement. */
    protected void parseTableName(QueryParser parser)
    {
        Token t = parser.next();
        if (t.kind != TokenKind.Identifier)
            throw parser.error(ErrorFactory.format("Expected table name. Found: {0}", t.isEnd() ? "end of statement" : t.text));
        tableToken = t;
        tableName = t.text;
        addTable(t, "");
    }

    /**
     * Reads the select list up to the terminator (or the end). It starts after the current token when that is
     * SELECT, DISTINCT or _LAST_, else at the current token; it ends with the terminator current.
     */
    protected void parseColumns(QueryParser parser, String terminator)
    {
        Token t = parser.current();
        if (t.isKeyword("SELECT") || t.isKeyword("DISTINCT") || t.isKeyword("_LAST_"))
            t = parser.next();
        while (true)
        {
            while (t.kind == TokenKind.Comment)
                t = parser.next();
            if (t.isEnd() || t.equals(terminator) || t.equals(","))
                throw parser.error(ErrorFactory.format("Expected a column name. Found: {0}", t.isEnd() ? "end of statement" : t.text));
            ColumnRef[] item = new ColumnRef[1];
            parseValue(parser, true, null, item);
            Token p = parser.peek();
            if (p.isKeyword("AS"))
            {
                parser.next();
                p = parser.next();
                if (p.kind != TokenKind.Identifier && p.kind != TokenKind.Str)
                    throw parser.error(ErrorFactory.format("Expected an alias. Found: {0}", p.isEnd() ? "end of statement" : p.text));
                item[0].alias = p.text;
            }
            else if (p.kind == TokenKind.Str || (p.kind == TokenKind.Identifier && !p.equals(terminator) && !isClauseWord(p)))
                item[0].alias = parser.next().text;
            item[0].index = columns.size();
            columns.add(item[0]);
            t = parser.next();
            while (t.kind == TokenKind.Comment)
                t = parser.next();
            if (t.equals(","))
                t = parser.next();
            else if (t.isEnd() || t.equals(terminator))
                return;
            else
                throw parser.error(ErrorFactory.format("Syntax error near [{0}]", t.text));
        }
    }

    private static boolean isClauseWord(Token t)
    {
        String[] words = { "FROM", "WHERE", "ORDER", "GROUP", "HAVING", "LIMIT", "UNION", "INTO" };
        for (String w : words)
        {
            if (t.isKeyword(w))
                return true;
        }
        return false;
    }

    /**
     * Reads one value starting at the current token: a column, '*', a literal, a parameter or a function call. It
     * ends with the last token of the value current.
     */
    protected void parseValue(QueryParser parser, boolean allowColumns, String alias, ColumnRef[] result)
    {
        Token t = parameterFor(parser.current());
        ColumnRef item;
        if (t.kind == TokenKind.Identifier && !t.quoted && !t.isParameter() && parser.peek().equals("("))
            item = parseFunction(parser, t);
        else if ((t.kind == TokenKind.Identifier && allowColumns) || (t.kind == TokenKind.Operator && t.text.equals("*")))
        {
            item = new ColumnRef(t.text);
            item.nameToken = t;
        }
        else if (t.kind == TokenKind.Str || t.kind == TokenKind.Number || t.kind == TokenKind.Null || t.kind == TokenKind.Bool || t.isParameter())
        {
            item = new ColumnRef(t.text);
            item.nameToken = t;
            item.value = t;
            item.kind = ColumnKind.Constant;
        }
        else
            throw parser.error(ErrorFactory.format("Syntax error near [{0}]", t.isEnd() ? "end of statement" : t.text));
        if (alias != null)
            item.alias = alias;
        result[0] = item;
    }

    /** Reads one value starting at the current token as a token (a function call becomes its SQL text). */
    protected Token parseValueToken(QueryParser parser)
    {
        ColumnRef[] value = new ColumnRef[1];
        parseValue(parser, true, null, value);
        if (value[0] instanceof AggregateExpression)
            return new Token(((AggregateExpression)value[0]).toSqlString(), true, TokenKind.UnquotedStr);
        return value[0].nameToken;
    }

    /** Reads a function call; the current token is its name. It ends with the closing ')' current. */
    protected FunctionExpression parseFunction(QueryParser parser, Token nameToken)
    {
        FunctionExpression f = new FunctionExpression(nameToken.text);
        f.nameToken = nameToken;
        parser.expect("(");
        if (nameToken.equals("CAST"))
        {
            parser.next();
            f.arguments.add(parseArgument(parser));
            parser.expect("AS");
            f.arguments.add(parser.nextIdentifier().text);
            String size = "-1";
            if (parser.peek().equals("("))
            {
                parser.next();
                size = parser.next().text;
                parser.expect(")");
            }
            f.arguments.add(size);
            parser.expect(")");
            return f;
        }
        if (parser.peek().equals(")"))
        {
            parser.next();
            return f;
        }
        while (true)
        {
            parser.next();
            f.arguments.add(parseArgument(parser));
            Token t = parser.next();
            if (t.equals(")"))
                return f;
            if (!t.equals(","))
                throw parser.error(ErrorFactory.format("Expected ',' or ')'. Found: {0}", t.isEnd() ? "end of statement" : t.text));
        }
    }

    // A function argument: a column (ColumnRef), a nested function, or a literal/parameter (Token).
    private Object parseArgument(QueryParser parser)
    {
        Token t = parameterFor(parser.current());
        if (t.kind == TokenKind.Identifier && !t.quoted && !t.isParameter() && parser.peek().equals("("))
            return parseFunction(parser, t);
        if ((t.kind == TokenKind.Identifier && !t.isParameter()) || t.equals("*"))
        {
            ColumnRef c = new ColumnRef(t.text);
            c.nameToken = t;
            return c;
        }
        if (t.isEnd() || t.kind == TokenKind.Operator)
            throw parser.error(ErrorFactory.format("Syntax error near [{0}]", t.isEnd() ? "end of statement" : t.text));
        return t;
    }

    /** Reads a column name list up to the closing token; the current token is the opening '('. */
    protected void parseColumnNames(QueryParser parser, String close)
    {
        while (true)
        {
            Token t = parser.next();
            if (t.kind != TokenKind.Identifier)
                throw parser.error(ErrorFactory.format("Expected a column name. Found: {0}", t.isEnd() ? "end of statement" : t.text));
            ColumnRef c = new ColumnRef(t.text);
            c.nameToken = t;
            columns.add(c);
            t = parser.next();
            if (t.equals(close))
                return;
            if (!t.equals(","))
                throw parser.error(ErrorFactory.format("Expected ',' or '{0}'. Found: {1}", close, t.isEnd() ? "end of statement" : t.text));
        }
    }

    /**
     * Reads an optional WHERE clause (required when the flag says so) and then the token after it, so that the
     * next clause keyword (or the end) is current.
     */
    protected void parseWhere(QueryParser parser, boolean required, boolean canHaveUnknownTokens)
    {
        while (parser.peek().kind == TokenKind.Comment)
            parser.next();
        if (parser.peek().isKeyword("WHERE"))
        {
            parser.next();
            where = parseCondition(parser);
        }
        else if (required)
            throw parser.error(ErrorFactory.format("Expected WHERE. Found: {0}", parser.peek().text));
        parser.next();
    }

    /** Reads a condition that runs to the end of the statement. */
    protected Expression3 parseExpression(QueryParser parser)
    {
        Expression3 e = parseCondition(parser);
        parseTail(parser);
        return e;
    }

    /**
     * Reads a condition starting at the next token: comparisons joined by AND/OR, NOT, parentheses. IN (a, b) is
     * read as = a OR = b, and NOT is carried down to the comparisons. It ends with the last token of the condition
     * current.
     */
    protected Expression3 parseCondition(QueryParser parser)
    {
        Expression3 e = parseAnd(parser);
        while (parser.peek().isKeyword("OR"))
        {
            parser.next();
            e = new BinaryExpression(LogicalOperator.Or, e, parseAnd(parser));
        }
        return e;
    }

    private Expression3 parseAnd(QueryParser parser)
    {
        Expression3 e = parseNot(parser);
        while (parser.peek().isKeyword("AND"))
        {
            parser.next();
            e = new BinaryExpression(LogicalOperator.And, e, parseNot(parser));
        }
        return e;
    }

    private Expression3 parseNot(QueryParser parser)
    {
        if (parser.peek().isKeyword("NOT"))
        {
            parser.next();
            return parseNot(parser).negate();
        }
        if (parser.peek().equals("("))
        {
            parser.next();
            Expression3 e = parseCondition(parser);
            parser.expect(")");
            return e;
        }
        return parseComparison(parser);
    }

    private Expression3 parseComparison(QueryParser parser)
    {
        ColumnExpression c = new ColumnExpression();
        readOperand(parser, c, true);
        Token op = parser.next();
        boolean not = false;
        if (op.isKeyword("NOT"))
        {
            not = true;
            op = parser.next();
            if (!op.isKeyword("LIKE") && !op.isKeyword("IN"))
                throw parser.error(ErrorFactory.format("Expected LIKE or IN. Found: {0}", op.isEnd() ? "end of statement" : op.text));
        }
        if (op.isKeyword("IS"))
        {
            c.operator = "IS";
            if (parser.peek().isKeyword("NOT"))
            {
                parser.next();
                c.operator = "IS NOT";
            }
            c.right = parser.next();
            if (c.right.kind != TokenKind.Null)
                throw parser.error(ErrorFactory.format("Expected NULL. Found: {0}", c.right.isEnd() ? "end of statement" : c.right.text));
        }
        else if (op.isKeyword("IN"))
            return not ? parseIn(parser, c).negate() : parseIn(parser, c);
        else if (op.isKeyword("LIKE") || (op.kind == TokenKind.Operator && COMPARISONS.contains(op.text)))
        {
            c.operator = op.text.toUpperCase();
            readOperand(parser, c, false);
        }
        else
            throw parser.error(ErrorFactory.format("Expected a comparison operator. Found: {0}", op.isEnd() ? "end of statement" : op.text));
        return not ? c.negate() : c;
    }

    // IN (v1, v2 ...) on the left side of c, read as c = v1 OR c = v2 ...
    private Expression3 parseIn(QueryParser parser, ColumnExpression c)
    {
        parser.expect("(");
        Expression3 e = null;
        while (true)
        {
            ColumnExpression item = new ColumnExpression();
            item.left = c.left.copy();
            item.leftFunction = c.leftFunction;
            item.reference = c.reference.copy();
            item.operator = "=";
            readOperand(parser, item, false);
            e = e == null ? item : new BinaryExpression(LogicalOperator.Or, e, item);
            Token t = parser.next();
            if (t.equals(")"))
                return e;
            if (!t.equals(","))
                throw parser.error(ErrorFactory.format("Expected ',' or ')'. Found: {0}", t.isEnd() ? "end of statement" : t.text));
        }
    }

    // Reads one side of a comparison: a name, a literal, a parameter or a function call.
    private void readOperand(QueryParser parser, ComparisonExpression c, boolean leftSide)
    {
        Token t = parameterFor(parser.next());
        FunctionExpression f = null;
        if (t.kind == TokenKind.Identifier && !t.quoted && !t.isParameter() && parser.peek().equals("("))
        {
            f = parseFunction(parser, t);
            t = new Token(f.toSqlString(), true, TokenKind.UnquotedStr);
        }
        else if (t.isEnd() || t.kind == TokenKind.Operator || t.kind == TokenKind.Comment)
            throw parser.error(ErrorFactory.format("Expected a value. Found: {0}", t.isEnd() ? "end of statement" : t.text));
        if (leftSide)
        {
            c.left = t;
            c.leftFunction = f;
            if (f != null)
                c.reference = f;
            else
            {
                c.reference = new ColumnRef(t.text);
                c.reference.nameToken = t;
                if (t.kind != TokenKind.Identifier)
                    c.reference.kind = ColumnKind.Constant;
            }
        }
        else
        {
            c.right = t;
            c.rightFunction = f;
        }
    }

    /** Checks that the current token ends the statement (comments may come first, or the ')' closing a sub-query). */
    protected void parseStatementEnd(QueryParser parser)
    {
        Token t = parser.current();
        while (t.kind == TokenKind.Comment)
            t = parser.next();
        if (t.isEnd() || (t.kind == TokenKind.Operator && t.text.equals(")") && parser.level() >= 0))
            return;
        throw parser.error(ErrorFactory.format("Unexpected token encountered: [{0}].", t.text));
    }

    /** Reads the next token and checks that it ends the statement. */
    protected void parseTail(QueryParser parser)
    {
        parser.next();
        parseStatementEnd(parser);
    }

    // === rendering helpers =====================================================

    /** Appends the select list (DISTINCT first for a distinct SELECT). */
    protected void appendColumns(StringBuilder sb, FormatOptions options)
    {
        if (this instanceof SelectStatement && ((SelectStatement)this).distinct)
            sb.append("DISTINCT ");
        for (int i = 0; i < columns.size(); i++)
        {
            if (i > 0)
                sb.append(", ");
            ColumnRef c = columns.get(i);
            appendItem(sb, c, options);
            if (c.alias != null && c.alias.length() > 0)
                sb.append(" AS ").append(options.quote(c.alias));
        }
    }

    private static void appendItem(StringBuilder sb, ColumnRef c, FormatOptions options)
    {
        if (c instanceof CaseColumn)
        {
            CaseColumn cc = (CaseColumn)c;
            sb.append("CASE");
            for (int i = 0; i < cc.conditions.size(); i++)
            {
                sb.append(" WHEN ");
                ((Expression3)cc.conditions.get(i)).appendTo(sb, options);
                sb.append(" THEN ");
                appendItem(sb, (ColumnRef)cc.results.get(i), options);
            }
            if (cc.elseResult != null)
            {
                sb.append(" ELSE ");
                appendItem(sb, cc.elseResult, options);
            }
            sb.append(" END");
        }
        else if (c instanceof AggregateExpression)
            sb.append(((AggregateExpression)c).toSqlString(options));
        else if (c.kind == ColumnKind.Constant)
            sb.append(QueryParser.formatToken(c.nameToken, options));
        else
            sb.append(options.quote(c.name));
    }

    protected void appendWhere(StringBuilder sb, FormatOptions options)
    {
        where.appendTo(sb, options);
    }
}
