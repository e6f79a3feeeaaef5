/*
 * Parses a SELECT statement from a QueryParser token stream into the inherited statement fields
 * (columns, table, joins, where, group, having, order, limits). toSql writes it back as SQL text,
 * and mergeSubquery can fold a FROM-clause subquery into the outer statement. parseSelect calls
 * the clause parsers in order, and each one works from the parser's current or peeked token and
 * leaves the cursor on the first token it did not consume. Table references fill two local stacks
 * (tables and aliases) and a one-element boolean array used as an out flag, and callers pop what
 * they need from the stacks. mergeSubquery must run while subquery is still set, because every
 * name lookup it makes reads subquery.columns.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.Stack;
import java.util.Vector;

/**
 * The parsed representation of a SELECT statement.
 */
public class SelectStatement extends Statement2
{
    /**
     * Set only by parseModifiers when DISTINCT is the modifier read, and copied by newInstance.
     */
    public boolean distinct = false;
    /**
     * Holds the statement parsed from "(SELECT ...)" in the FROM clause; mergeSubquery folds it
     * into this statement and then sets it back to null.
     */
    public SelectStatement subquery;
    /** The function a FROM-less SELECT of one function calls, as written (DATABASE()); isFunctionQuery sets it. */
    public String functionName;

    /** Whether the SELECT reads no table and its one column is a function (the MySQL server side answers some itself). */
    public boolean isFunctionQuery()
    {
        // Example: "SELECT DATABASE()" has no table and one Formula column, so f is true; a FROM
        // table or a second column makes it false.
        boolean f = (tableName == null || tableName.length() == 0) && columns.size() == 1 && columns.get(0).kind == ColumnKind.Formula;
        // Set as a side effect of every call, so functionName is only current after
        // isFunctionQuery has run, and a false result resets it to null.
        functionName = f ? columns.get(0).name : null;
        return f;
    }

    /**
     * Initializes a new instance of the SelectStatement class.
     */
    public SelectStatement()
    {
    }

    /**
     * Initializes a new instance of the SelectStatement class.
     *
     * @param parser
     *            Instance of Parser
     * @throws Exception
     */
    public SelectStatement(QueryParser parser) throws Exception
    {
        // Parsing starts at once with canHaveUnknownTokens false, so a ')' after ORDER BY or GROUP
        // BY items is a syntax error.
        parseSelect(parser, false);
    }

    /**
     * Initializes a new instance of the SelectStatement class.
     *
     * @param parser
     *            Instance of Parser
     * @throws Exception
     */
    public SelectStatement(QueryParser parser, boolean canHaveUnknownTokens) throws Exception
    {
        // Nested subqueries use this with canHaveUnknownTokens true, which lets ORDER BY and GROUP
        // BY stop at the ')' that closes the subquery.
        parseSelect(parser, canHaveUnknownTokens);
    }

    /**
     * Parses a select statement
     *
     * @param parser
     *            QueryParser
     * @throws Exception
     */
    protected void parseSelect(QueryParser parser, boolean canHaveUnknownTokens) throws Exception
    {
        // Each flag lets its clause be parsed once, so ORDER BY and GROUP BY may come in either
        // order before HAVING, and an ORDER BY not yet seen may still follow HAVING. Example:
        // "ORDER BY a GROUP BY b" parses both in the loop below.
        boolean orderByParsed = false;
        boolean groupByParsed = false;
        // Modifiers precede the column list, and parseColumns stops at FROM.
        parseModifiers(parser);
        parseColumns(parser, "FROM");
        // A SELECT with no FROM clause, such as a single function call, ends here without WHERE,
        // ORDER, LIMIT or statement-end handling.
        if (parser.current().isEnd())
        {
            return;
        }
        parseFrom(parser);
        parseWhere(parser, false, canHaveUnknownTokens);
        while (true)
        {
            if (parser.current().equals("ORDER") && !orderByParsed)
            {
                parseOrderBy(parser, canHaveUnknownTokens);
                orderByParsed = true;
            }
            else if (parser.current().equals("GROUP") && !groupByParsed)
            {
                parseGroupBy(parser, canHaveUnknownTokens);
                groupByParsed = true;
            }
            else
            {
                break;
            }
        }
        // HAVING is only looked for after the loop, so it must come after any GROUP BY.
        if (parser.current().equals("HAVING"))
        {
            parseHaving(parser);
        }
        if (parser.current().equals("ORDER") && !orderByParsed)
        {
            parseOrderBy(parser, canHaveUnknownTokens);
        }
        if (parser.current().equals("LIMIT"))
        {
            parseLimit(parser);
        }
        // Reached only when a FROM clause was present, because the FROM-less case returned
        // earlier.
        parseStatementEnd(parser);
    }

    /**
     * Copies distinct and a clone of subquery made by cloneStatement; a null subquery stays null
     * in the copy.
     */
    @Override
    protected Statement2 newInstance()
    {
        SelectStatement s = new SelectStatement();
        s.distinct = distinct;
        if (subquery != null)
        {
            s.subquery = (SelectStatement) subquery.cloneStatement();
        }
        return s;
    }

    /// <summary>
    /// Returns the SQL representation of this statement.
    /// </summary>
    /// <returns>SQL text.</returns>
    @Override
    public String toSql(FormatOptions options)
    {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        // useLastResults, set by the _LAST_ modifier, is written back as the same keyword.
        if (useLastResults)
        {
            sql.append("_LAST_ ");
        }
        // A rowLimit below zero means no limit was parsed. Once TOP is written, limitApplied turns
        // false, so the same limit is not written again as LIMIT.
        boolean limitApplied = rowLimit >= 0;
        // Top clause
        if (limitApplied && options.supportsTop())
        {
            sql.append(" TOP ").append(rowLimit).append(" ");
            limitApplied = false;
        }
        // Columns
        appendColumns(sql, options);
        // From clause
        if (tableName == null || tableName.length() == 0)
        {
            // A FROM-less statement stops after its columns, so no WHERE, ORDER BY or LIMIT is
            // written for it.
            return sql.toString();
        }
        sql.append(" FROM ").append(options.quote(tableName));
        if (fromAlias != null && !fromAlias.equals(""))
        {
            sql.append(" AS " + options.quote(fromAlias));
        }
        // Joins
        if (joins != null)
        {
            // NATURAL joins come from comma-separated FROM lists in parseTableRef and are written
            // back as commas. Every other type is written as its stored keyword text followed by
            // JOIN, so "LEFT OUTER" gives " LEFT OUTER JOIN ".
            for (int i = 0; i < joins.size(); i++)
            {
                if (joins.get(i).joinType.equals("NATURAL"))
                {
                    sql.append(", ");
                }
                else
                {
                    sql.append(" " + joins.get(i).joinType + " JOIN ");
                }
                sql.append(options.quote(joins.get(i).tableName));
                if (joins.get(i).alias != null && !joins.get(i).alias.equals(""))
                {
                    sql.append(" AS " + options.quote(joins.get(i).alias));
                }
                // A plain comparison is written by quoting each side's token text around the
                // operator; any other condition writes itself through appendTo.
                if (joins.get(i).condition != null && joins.get(i).condition instanceof ComparisonExpression)
                {
                    ComparisonExpression comparison = (ComparisonExpression) joins.get(i).condition;
                    sql.append(" ON " + options.quote(comparison.left.text) + " " + comparison.operator + " " + options.quote(comparison.right.text));
                }
                else if (joins.get(i).condition != null)
                {
                    sql.append(" ON ");
                    joins.get(i).condition.appendTo(sql, options);
                }
            }
        }
        if (where != null)
        {
            sql.append(" WHERE ");
            appendWhere(sql, options);
        }
        // GROUP BY items are tokens, and each one's text is passed through options.quote.
        if (groupByItems.size() > 0)
        {
            sql.append(" GROUP BY ");
            for (int i = 0; i < groupByItems.size(); i++)
            {
                if (i > 0)
                {
                    sql.append(", ");
                }
                sql.append(options.quote(groupByItems.get(i).text));
            }
        }
        if (having != null)
        {
            sql.append(" HAVING ");
            having.appendTo(sql, options);
        }
        if (orderByItems.size() > 0)
        {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderByItems.size(); i++)
            {
                if (i > 0)
                {
                    sql.append(", ");
                }
                // Each item is written with an explicit direction, so an item parsed without ASC
                // still gets " ASC".
                sql.append(options.quote(orderByItems.get(i).name)).append(" ").append(directionToSql(orderByItems.get(i).direction));
            }
        }
        // LIMIT is written only when TOP was not, and with an offset it uses the "offset,limit"
        // form. Example: rowOffset 5 and rowLimit 10, as parsed from "LIMIT 5, 10", give " LIMIT
        // 5,10".
        if (limitApplied && options.supportsLimit())
        {
            sql.append(" LIMIT ");
            // A rowOffset of -1 means no offset was parsed.
            if (rowOffset != -1 && options.supportsLimitOffset())
            {
                sql.append(rowOffset + ",");
            }
            sql.append(rowLimit);
        }
        return sql.toString();
    }

    /**
     * Any direction other than Desc maps to ASC.
     */
    private String directionToSql(Direction direction)
    {
        return direction.equals(Direction.Desc) ? "DESC" : "ASC";
    }

    /**
     * Looks ahead with peek and consumes only a recognised word, so at most one of _LAST_, TOP or
     * DISTINCT is read here; a second modifier is left for parseColumns.
     */
    public void parseModifiers(QueryParser parser) throws Exception
    {
        Token modifier = parser.peek();
        //
        // _LAST_
        //
        if (modifier.isKeyword("_LAST_"))
        {
            parser.next(); // read it
            useLastResults = true;
        }
        //
        // TOP n
        //
        else if (modifier.isKeyword("TOP"))
        {
            parser.next(); // read it
            // parseRowLimit checks that the current token is TOP, which holds because next() has
            // just moved onto it.
            parseTop(parser);
        }
        //
        // DISTINCT
        //
        else if (modifier.isKeyword("DISTINCT"))
        {
            parser.next(); // read it
            distinct = true;
        }
    }

    /**
     * Reads a run of join clauses, one TableSource per pass, until the next token starts no join.
     * The type is built from an optional FULL/LEFT/RIGHT/CROSS word and an optional INNER/OUTER
     * word joined by a space: "left outer join" gives "LEFT OUTER", and "CROSS JOIN" gives
     * "CROSS".
     */
    public void parseJoins(QueryParser parser, Stack<Token> tables, Stack<String> aliases, boolean[] isLast) throws Exception
    {
        while (true)
        {
            // there are these options:
            // join type: FULL, LEFT, RIGHT, CROSS
            // INNER and OUTER are optional
            // table: a token understood by the backend

            Token current = parser.peek();
            // endSet records that a type word was read, after which JOIN becomes mandatory through
            // expect.
            boolean endSet = false;
            String joinType = "";
            // joinType is always upper case
            if (current.equals("FULL") || current.equals("LEFT") || current.equals("RIGHT") || current.equals("CROSS"))
            {
                joinType += current.text.toUpperCase();
                parser.next(); // read it
                current = parser.peek();
                endSet = true;
            }
            if (current.equals("INNER") || current.equals("OUTER"))
            {
                if (endSet)
                {
                    joinType += " ";
                }
                joinType += current.text.toUpperCase();
                parser.next(); // read it
                current = parser.peek();
                endSet = true;
            }
            if (endSet)
            {
                parser.expect("JOIN");
            }
            else if (current.equals("JOIN"))
            {
                // a plain JOIN is an inner join
                joinType = "INNER";
                parser.next(); // consume the join keyword
            }
            else
            {
                // Anything other than a type word or JOIN ends the run of joins, and the cursor
                // stays where it was.
                break;
            }

            // parseTableRef pushes the joined table and alias onto the shared stacks. They are
            // popped right away so the first FROM table stays at the bottom for parseFrom.
            parseTableRef(parser, tables, aliases, isLast);
            TableSource join = new TableSource();
            join.joinType = joinType;
            // An empty stack gives Token.NONE and an empty table name rather than an exception.
            join.table = tables.size() > 0 ? tables.pop() : Token.NONE;
            join.tableName = join.table.equals(Token.NONE) ? "" : join.table.text;
            join.alias = aliases.size() > 0 ? aliases.pop() : "";

            // ON is optional; without it the join has no condition and toSql writes no ON clause
            // for it.
            if (parser.peek().equals("ON"))
            {
                parser.expect("ON");
                join.condition = parseCondition(parser);
            }
            joins.add(join);
        }

    }

    /**
     * Parses the from clause of a SELECT statement.
     *
     * @param parser
     *            An instance of Parser
     * @throws Exception
     */
    public void parseFrom(QueryParser parser) throws Exception
    {
        // The cursor must be on FROM, and the table references start at the following token, which
        // parseTableRef reads with peek.
        if (!parser.current().equals("FROM"))
        {
            throw parser.error(ErrorFactory.format("Expected FROM. Found: {0}", parser.current()));
        }

        Stack<Token> tables = new Stack<Token>();
        Stack<String> aliases = new Stack<String>();
        // A one-element array, so the methods called can set a flag the caller then sees.
        boolean[] isLastElementTableRef = new boolean[] { false };
        parseTableRef(parser, tables, aliases, isLastElementTableRef);
        // Comma-listed and joined tables have already been popped into joins, leaving the first
        // FROM table here. Example: "FROM a, b WHERE" pushes a, then b, moves b into a NATURAL
        // join, and a becomes tableName with fromAlias "".
        if (tables.size() > 0)
        {
            tableToken = tables.pop();
            tableName = tableToken.text;
            fromAlias = aliases.size() > 0 ? aliases.pop() : "";
        }
        // this.tables is the field filled by parseTableWithAlias, not the local stack of the same
        // name.
        if (!(this.tables.size() > 0))
        {
            parser.error(ErrorFactory.format("Syntax error near [{0}]", parser.current()));
        }
    }

    /**
     * Parses a unit of a FROM table reference.
     *
     * @param parser
     *            An instance of Parser
     * @throws Exception
     */
    public void parseTableRef(QueryParser parser, Stack<Token> tables, Stack<String> aliases, boolean[] isLastElementTableRef) throws Exception
    {
        // Reads one table reference: an optional escaped start, then a parenthesised subquery or
        // table group, then a run of plain tables, each of which may carry an alias, a comma or
        // joins.
        Token id = parser.peek();
        if (id.equals(Token.ESCAPE_START))
        {
            // The three next() calls move onto the escape start and two tokens beyond it, so id is
            // the second token after the escape start. The matching ESCAPE_END is consumed later
            // by parseTableWithAlias.
            parser.next();
            id = parser.next();
            id = parser.next();
        }

        if (id.equals("("))
        {
            parser.next();
            if (parser.peek().equals("SELECT"))
            {
                parser.next();
                // The nested statement is parsed with canHaveUnknownTokens true so its trailing
                // clauses stop at the closing parenthesis, which is consumed just below when
                // present.
                subquery = new SelectStatement(parser, true);
            }
            else
            {
                parseGroupedTable(parser, tables, aliases, isLastElementTableRef);
            }
            if (parser.peek().equals(")"))
                parser.next();
        }
        // Each successful call has pushed one table. A table reached after a comma is moved at
        // once into a NATURAL join, while the first table stays on the stack.
        while (parseTableWithAlias(parser, tables, aliases, isLastElementTableRef))
        {
            if (isLastElementTableRef[0])
            {
                TableSource join = new TableSource();
                join.joinType = "NATURAL";
                join.table = tables.size() > 0 ? tables.pop() : Token.NONE;
                join.tableName = join.table.equals(Token.NONE) ? "" : join.table.text;
                join.alias = aliases.size() > 0 ? aliases.pop() : "";
                joins.add(join);
            }
            // The flag is reset so the next table counts as comma-listed only if another comma
            // sets it again.
            isLastElementTableRef[0] = false;
        }
    }

    /**
     * Reads table references until the ')' that closes a group, raising parser.depth while it does
     * so. Reaching the end of input first is an error, and the ')' is consumed before depth is
     * lowered again.
     */
    private void parseGroupedTable(QueryParser parser, Stack<Token> tables, Stack<String> aliases, boolean[] isLastElementTableRef) throws Exception
    {
        parser.depth++;

        while (true)
        {
            parseTableRef(parser, tables, aliases, isLastElementTableRef);
            Token current = parser.peek();
            if (current.isEnd())
            {
                throw parser.error(ErrorFactory.format("Missing closing parenthesis."));
            }
            else if (current.equals(")"))
            {
                break;
            }
        }

        parser.next();
        parser.depth--;
    }

    /**
     * Reads one table name with an optional alias, records it, and returns true. It returns false
     * without reading a table at a clause end, or at ESCAPE_END, which it consumes. Join keywords
     * at the cursor are handed to parseJoins first.
     */
    public boolean parseTableWithAlias(QueryParser parser, Stack<Token> tables, Stack<String> aliases, boolean[] isLastElementTableRef) throws Exception
    {
        Token next, table;
        String alias;
        Token currentToken = parser.peek();

        if (isJoinKeyword(currentToken))
        {
            parseJoins(parser, tables, aliases, isLastElementTableRef);
            currentToken = parser.peek();
        }

        // Comma handling
        // A comma followed by the end or a clause keyword is an error
        if (currentToken.equals(","))
        {
            parser.next();
            currentToken = parser.peek();
            // Marks the table after a comma so parseTableRef turns it into a NATURAL join; a comma
            // followed by the end or a clause keyword such as WHERE is rejected.
            isLastElementTableRef[0] = true;
            if (currentToken.isEnd() ||
                    isClauseEnd(currentToken))
            {
                throw parser.error(ErrorFactory.format("Syntax error near [{0}]",
                        currentToken));
            }
        }

        // Clause ends include ON and ')', so a table list inside a join condition or a group stops
        // there too.
        if (isClauseEnd(currentToken))
        {
            return false;
        }

        // End of an escaped table reference
        if (currentToken.equals(Token.ESCAPE_END))
        {
            parser.next();
            return false;
        }

        table = currentToken;
        alias = "";

        // Next token
        parser.next();

        next = parser.peek();

        // Accepted forms are "t", "t x", "t AS x", and a string literal as the alias.
        if (next.equals("AS"))
        {
            parser.next();
            next = parser.peek();
        }

        // Nothing follows that could be an alias, so the alias stays empty.
        if (next.equals(",") || isClauseEnd(next) || isJoinKeyword(next))
        {
        }
        else if (isIdentifierOrString(next))
        {
            alias = next.text;
            parser.next();
        }
        else
        {
            throw parser.error(ErrorFactory.format("Syntax error near [{0}]",
                    parser.current()));
        }

        // The cursor is still on AS only when AS had no alias after it, as in "FROM t AS WHERE",
        // which is rejected.
        if (parser.current().equals("AS"))
        {
            // The AS operator is not allowed here
            throw parser.error(ErrorFactory.format("Syntax error near [{0}]",
                    parser.current()));
        }

        next = parser.peek();

        // Only a comma, a clause end or a join keyword may follow the table and alias; "FROM t x
        // y" fails on y.
        if (!next.equals(",") && !isClauseEnd(next) && !isJoinKeyword(next))
        {
            throw parser.error(ErrorFactory.format("Syntax error near [{0}]", next));
        }
        // Recorded in the statement's maps (table text to alias, table text to token, and alias to
        // table text when an alias exists) as well as pushed onto the caller's stacks.
        this.tables.put(table.text, alias);
        nameTokens.put(table.text, table);

        if (alias != null && !alias.equals(""))
        {
            this.aliases.put(alias, table.text);
        }
        aliases.push(alias);
        tables.push(table);
        return true;
    }

    /**
     * Flattens "SELECT ... FROM (SELECT ...)" into one statement by rewriting outer names to the
     * inner query's real column names and merging each clause. Does nothing when no subquery was
     * parsed.
     */
    public void mergeSubquery()
    {
        if (subquery == null)
        {
            return;
        }

        // Both WHERE trees are rewritten in place, the outer one against the outer column list and
        // the inner one against the inner list. They are then joined with AND with the inner
        // condition on the left; when only one side exists, that side is used alone.
        Expression3 whereLeft = where;
        resolveCondition(whereLeft, false);

        Expression3 whereRight = subquery.where;
        resolveCondition(whereRight, true);

        if (whereRight != null && whereLeft != null)
        {
            where = new BinaryExpression(LogicalOperator.And,
                    whereRight, whereLeft);
        }
        else if (whereRight != null)
        {
            where = whereRight;
        }
        else if (whereLeft != null)
        {
            where = whereLeft;
        }

        ArrayList<Assignment> orderBy = new ArrayList<Assignment>();
        for (Assignment item : orderByItems)
        {
            orderBy.add(resolveOrderItem(item, false));
        }

        // Inner ORDER BY items come first, then all outer items. An inner item is left out only
        // when an outer item has the same name, ignoring case, and the other direction. Example:
        // inner "a DESC" with outer "a ASC" gives "a ASC"; inner "b" with outer "a" gives "b, a".
        ArrayList<Assignment> fullOrderBy = new ArrayList<Assignment>();
        if (subquery.orderByItems != null)
        {
            for (Assignment item : subquery.orderByItems)
            {
                Assignment resolvedItem = resolveOrderItem(item, true);
                String id = resolvedItem.name;

                Assignment existing = null;
                for (Assignment oi : orderBy)
                {
                    if (id.equalsIgnoreCase(oi.name) && resolvedItem.direction != oi.direction)
                    {
                        existing = oi;
                        break;
                    }
                }
                if (existing == null)
                {
                    fullOrderBy.add(resolvedItem);
                }
            }
        }
        for (Assignment item : orderBy)
        {
            fullOrderBy.add(item);
        }
        orderByItems = fullOrderBy;

        ArrayList<Token> groupBy = new ArrayList<Token>();
        for (Token item : groupByItems)
        {
            groupBy.add(resolveToken(item, false));
        }

        // Inner GROUP BY items are kept once each, with repeats among them dropped by Token
        // equality. All outer items are then appended without that check.
        ArrayList<Token> fullGroupBy = new ArrayList<Token>();
        if (subquery.groupByItems != null)
        {
            for (Token item : subquery.groupByItems)
            {
                Token resolvedItem = resolveToken(item, true);

                Token existing = null;
                for (Token oi : fullGroupBy)
                {
                    if (resolvedItem.equals(oi))
                    {
                        existing = oi;
                        break;
                    }
                }
                if (existing == null)
                {
                    fullGroupBy.add(resolvedItem);
                }
            }
        }
        for (Token item : groupBy)
        {
            fullGroupBy.add(item);
        }
        groupByItems = fullGroupBy;

        // Fix the columns
        if (subquery.hasWildcardColumn())
        {
            // assume that the inner columns have been assigned previously correctly
        }
        else
        {
            // Reached only when the inner list has no "*": an outer "*" takes over the inner
            // columns, and otherwise each outer column is mapped to the inner column it names.
            if (hasWildcardColumn())
            {
                columns = subquery.columns;
            }
            else
            {
                ArrayList<ColumnRef> newColumns = new ArrayList<ColumnRef>();
                for (ColumnRef item : columns)
                {
                    newColumns.add(resolveColumn(item, false));
                }
                columns = newColumns;
            }
        }

        // Now the limit
        if (rowLimit > -1 && subquery.rowLimit > -1)
        {
            // The smaller is the effective
            if (subquery.rowLimit < rowLimit)
            {
                // A limit of -1 means none. Both present gives the smaller, and only an inner
                // limit gives that one. Example: outer 10 with inner 5 gives 5; outer 10 with no
                // inner limit keeps 10.
                rowLimit = subquery.rowLimit;
            }
        }
        else if (subquery.rowLimit > -1)
        {
            rowLimit = subquery.rowLimit;
        }

        // The leftover
        tableName = subquery.tableName;
        // The inner query's table, alias and table maps replace the outer ones.
        fromAlias = subquery.fromAlias;
        tables = subquery.tables;
        aliases = subquery.aliases;
        // Cleared last, because every resolve step above reads subquery.columns; a second call
        // then returns at once.
        subquery = null;
    }

    /**
     * Wraps the ORDER BY name as an identifier token and resolves it, keeping the direction; the
     * original item is returned when the result is null or an end token.
     */
    private Assignment resolveOrderItem(Assignment item, boolean inner)
    {
        Token token = resolveToken(new Token(item.name, TokenKind.Identifier), inner);
        if (token != null && !token.isEnd())
        {
            return new Assignment(token, item.direction);
        }
        else
        {
            return item;
        }
    }

    /**
     * Walks BinaryExpression trees down to comparisons and replaces both sides' tokens and
     * function operands with resolved ones, changing the tree in place. Other expression kinds are
     * left untouched.
     */
    private void resolveCondition(Expression3 expr, boolean inner)
    {
        if (expr instanceof BinaryExpression)
        {
            BinaryExpression binaryExpression = (BinaryExpression) expr;
            resolveCondition(binaryExpression.left, inner);
            resolveCondition(binaryExpression.right, inner);
        }
        else if (expr instanceof ComparisonExpression)
        {
            ComparisonExpression cmp = (ComparisonExpression) expr;
            cmp.left = resolveToken(cmp.left, inner);
            cmp.right = resolveToken(cmp.right, inner);
            cmp.leftFunction = (FunctionExpression) resolveColumn(cmp.leftFunction, inner);
            cmp.rightFunction = (FunctionExpression) resolveColumn(cmp.rightFunction, inner);
        }
    }

    /**
     * Only identifier tokens are rewritten; null, end and other kinds come back unchanged. With
     * inner true, the name is matched against inner names and aliases and replaced by the inner
     * column's name. With inner false, it is matched in the outer list first, and that column's
     * name is then looked up in the inner list. Example: outer "SELECT c AS x" over inner "SELECT
     * a AS c" turns x into c, and then c into a.
     */
    private Token resolveToken(Token item, boolean inner)
    {
        if (item == null)
        {
            return item;
        }
        if (item.isEnd())
        {
            return item;
        }
        if (item.kind != TokenKind.Identifier)
        {
            return item;
        }

        if (inner)
        {
            ColumnRef ref = findColumn(item.text, subquery.columns);
            if (ref != null)
            {
                return new Token(ref.name, item.kind);
            }
        }
        else
        {
            ColumnRef localColumn = findColumn(item.text, columns);
            if (localColumn != null)
            {
                // Found the inner and outer, lets resolve it to the inner real name
                ColumnRef ref = findColumn(localColumn.name, subquery.columns);
                if (ref != null)
                {
                    // An inner constant has no column name to point to, so the outer alias is used
                    // instead.
                    String name = ref.kind == ColumnKind.Constant ? localColumn.alias : ref.name;
                    return new Token(name, item.kind);
                }
            }
        }
        return item;
    }

    /**
     * Rewrites a column reference for the merged query. A FunctionExpression formula has each
     * argument resolved (tokens through resolveToken, nested columns recursively, other values
     * kept) and is returned as the same object. A plain column yields a new ColumnRef when it
     * resolves, and the item itself otherwise.
     */
    private ColumnRef resolveColumn(ColumnRef item, boolean inner)
    {
        if (item == null)
        {
            return null;
        }

        if (item.kind == ColumnKind.Formula && item instanceof FunctionExpression)
        {
            FunctionExpression formula = (FunctionExpression)item;
            if (formula.arguments != null)
            {
                Vector<Object> newParams = new Vector<Object>();
                for (Object param : formula.arguments)
                {
                    Object newParam;
                    if (param instanceof Token)
                    {
                        newParam = resolveToken((Token) param, inner);
                    }
                    else if (param instanceof ColumnRef)
                    {
                        newParam = resolveColumn((ColumnRef) param, inner);
                    }
                    else
                    {
                        newParam = param;
                    }
                    newParams.add(newParam);
                }
                formula.arguments = newParams;
            }
            return formula;
        }

        // Is it a column?
        else if (item.kind == ColumnKind.Column)
        {
            if (inner)
            {
                // the name comes from the local query, which may select an inner
                // column under an alias (SELECT innerColName AS col_name)
                ColumnRef column = findColumn(item.name, subquery.columns);
                if (column != null)
                {
                    // The inner column is looked up again by its own alias, so a rewrite happens
                    // only when that column has an alias; findColumn returns null for a null name.
                    ColumnRef orgColumn = findColumn(column.alias, subquery.columns);
                    if (orgColumn != null)
                    {
                        // The result from the mapping is transferred back
                        // the result should only contain the original name or the alias we are searching for
                        String colToUse = StringUtil.isNullOrEmpty(item.alias) ? "" : orgColumn.alias;
                        return new ColumnRef(orgColumn.table, column.name, colToUse,
                                column.attributes);
                    }
                }
            }
            else
            {
                // When the item names an outer column, that column's table and name are used. The
                // result takes the inner column's name and kind and keeps the outer table.
                String tableName = item.table;
                String colName = item.name;
                ColumnRef localColumn = findColumn(colName, columns);
                if (localColumn != null)
                {
                    tableName = localColumn.table;
                    colName = localColumn.name;
                }
                ColumnRef outerColumn = findColumn(colName, subquery.columns);
                if (outerColumn != null)
                {
                    // The result from the mapping is transferred back
                    // the result should only contain the original name or the alias we are searching for
                    String colToUse = StringUtil.isNullOrEmpty(item.alias) ? "" : localColumn.alias;
                    ColumnRef resolvedColumn = new ColumnRef(tableName, outerColumn.name,
                            colToUse, outerColumn.attributes);
                    resolvedColumn.kind = outerColumn.kind;
                    return resolvedColumn;
                }
            }
        }
        return item;
    }

    /**
     * Case-insensitive search on name or alias that returns the first column matching either one.
     * A null name never matches, and no match gives null.
     */
    private static ColumnRef findColumn(String name, ArrayList<ColumnRef> columns)
    {
        for (ColumnRef col : columns)
        {
            if (name != null && (name.equalsIgnoreCase(col.name) || name.equalsIgnoreCase(col.alias)))
            {
                return col;
            }
        }
        return null;
    }

    /**
     * True only for a column whose name is exactly "*".
     */
    public boolean hasWildcardColumn()
    {
        for (ColumnRef col : columns)
        {
            if (col.name != null && col.name.equals("*"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Words that can start a join clause; in parseJoins, FULL, LEFT, RIGHT and CROSS must be
     * followed by INNER/OUTER or JOIN.
     */
    private boolean isJoinKeyword(Token token)
    {
        return token.isKeyword("JOIN") ||
                token.isKeyword("INNER") ||
                token.isKeyword("OUTER") ||
                token.isKeyword("LEFT") ||
                token.isKeyword("RIGHT") ||
                token.isKeyword("CROSS") ||
                token.isKeyword("FULL");
    }

    /**
     * Tokens that end a table list: the end of input, a following clause keyword, a comment, ON
     * for a join condition, or ')' closing a group or subquery.
     */
    private boolean isClauseEnd(Token token)
    {
        return
                // the end or a where
                token.isEnd() ||
                        token.isKeyword("WHERE") ||
                        token.isKeyword("LIMIT") ||
                        token.kind == TokenKind.Comment ||
                        token.isKeyword("GROUP") ||
                        token.isKeyword("ORDER") ||
                        token.isKeyword("HAVING") ||
                        token.equals("ON")
                || token.equals(")");
    }

    /**
     * Aliases may be identifiers or string literals.
     */
    private boolean isIdentifierOrString(Token token)
    {
        return token.kind == TokenKind.Identifier || token.kind == TokenKind.Str;
    }

    /**
     * Parses an order by clause
     *
     * @param parser
     *            QueryParser
     * @throws Exception
     */
    public void parseOrderBy(QueryParser parser, boolean canHaveUnknownTokens) throws Exception
    {
        // Order By
        Token current = parser.current();

        // Handle end of command
        if (current.isEnd())
        {
            return;
        }
        if (!current.equals("ORDER"))
        {
            throw parser.error(ErrorFactory.format("Expected ORDER. Found: {0}", current));
        }
        // The cursor must be on ORDER; expect consumes BY, and next() moves to the first item,
        // which may not be the end of input.
        parser.expect("BY");
        Token next = parser.next(); // read next
        if (next.isEnd())
        {
            throw parser.error(ErrorFactory.format(
                    "Expected identifier but found {0} with value {1} instead.",
                    next.kind, next.text));
        }

        // Column positions are resolved only when the select list has no "*"; with one, numbers
        // stay as written.
        boolean hasWildcard = false;
        for (ColumnRef col : columns)
        {
            if (col.name != null && col.name.equals("*"))
            {
                hasWildcard = true;
                break;
            }
        }

        while (true)
        {
            Assignment orderItem = parseOrderItem(parser);
            // Positions are 1-based: with columns (a, b), "ORDER BY 2" gets the name b, while 0,
            // 3, or a number too large for int raises an error.
            if (orderItem.token != null && orderItem.token.kind == TokenKind.Number && !hasWildcard)
            {
                // Resolve the index to its column name
                boolean[] success = new boolean[] { false };
                int index = parseNumber(orderItem.token, success);
                if (success[0])
                {
                    if (index > 0 && index <= columns.size())
                    {
                        orderItem.name = columns.get(index - 1).name;
                    }
                    else
                    {
                        throw parser.error(ErrorFactory.format("Index out of range: The index must be between 1 and {0}.", columns.size()));
                    }
                }
                else
                {
                    throw parser.error(ErrorFactory.format("Expected a number or ','. Found '{0}' instead.",
                            orderItem.token.text));
                }
            }
            orderByItems.add(orderItem);

            // parseOrderItem has moved past the item and its direction, so current is the token
            // after them.
            current = parser.current();
            if (current.isEnd())
            {
                return;
            }

            String s = current.text;
            if (s.equalsIgnoreCase(","))
            {
                parser.next(); // read it
            }
            else if (
            // found next token
            (s.equalsIgnoreCase("GROUP") && !current.quoted) ||
                    (s.equalsIgnoreCase("LIMIT") && !current.quoted) ||
                    // subquery
                    (canHaveUnknownTokens && s.equalsIgnoreCase(")") && !current.quoted) ||
                    // comment, just ignore
                    current.kind == TokenKind.Comment)
            {
                // GROUP, LIMIT, a comment, or ')' in a nested query end the list; quoted words
                // with those names do not.
                break;
            }
            else
            {
                throw parser.error(ErrorFactory.format("Expected a column name or ','. Found '{0}' instead.", current));
            }
        }
    }

    /**
     * Reads the item at the cursor, then an optional ASC or DESC, defaulting to ascending. The
     * cursor ends on the token after the item or its direction.
     */
    private Assignment parseOrderItem(QueryParser parser) throws Exception
    {
        Token id = parser.current();
        Direction direction = Direction.Asc;

        Token next = parser.next(); // read next
        if (next.equals("ASC"))
        {
            direction = Direction.Asc;
            parser.next(); // read it
        }
        else if (next.equals("DESC"))
        {
            direction = Direction.Desc;
            parser.next(); // read it
        }
        return new Assignment(id, direction);
    }

    private void parseTop(QueryParser parser) throws Exception
    {
        parseRowLimit(parser, "TOP");
    }

    /**
     * Parses a limit statement
     *
     * @param parser
     *            QueryParser
     * @throws Exception
     */
    private void parseLimit(QueryParser parser) throws Exception
    {
        parseRowLimit(parser, "LIMIT");
    }


    private void parseRowLimit(QueryParser parser, String prefix) throws Exception
    {
        // Reads "TOP n" or "LIMIT n" with the cursor on the keyword, and also accepts "(n)".
        // "LIMIT 5, 10" sets rowOffset 5 and rowLimit 10, while "LIMIT 10" sets rowLimit 10 and
        // leaves rowOffset unchanged.
        Token current = parser.current();
        boolean[] success = new boolean[1];
        // Handle end of command
        if (current.isEnd())
        {
            return;
        }
        if (!current.equals(prefix))
        {
            throw parser.error(ErrorFactory.format(
                    "Expected {0}. Found: {1}",
                    prefix, current.text));
        }
        Token next = parser.next(); // read next
        // For "(n)", the number is read and ')' is expected right after it.
        if (next.kind == TokenKind.Operator && next.equals("("))
        {
            next = parser.next(); // read next
            parser.expect(")"); // read )
        }
        int limit, offset;
        limit = parseNumber(next, success);
        // offset starts equal to limit so rowLimit gets the single number when no comma follows.
        // With a comma, offset takes the second number and limit, the first, becomes rowOffset.
        offset = limit;

        if (!success[0])
        {
            throw parser.error(ErrorFactory.format("Expected a number or ','. Found '{0}' instead.",
                    next.text));
        }

        // properly handle the statements which do no show a separator
        // e.g. LIMIT 10 OFFSET 10
        int level = parser.level();

        next = parser.next();
        if (next.equals(","))
        {
            next = parser.next(); // read next
            offset = parseNumber(next, success);
            if (!success[0])
            {
                throw parser.error(ErrorFactory.format("Expected a number or ','. Found '{0}' instead.",
                        next.text));
            }
            else
            {
                rowOffset = limit;
                // Moves past the second number.
                parser.next();
            }
        }
        else
        {
            // Without a comma, each level the parser reports above the one recorded before this
            // token is closed.
            while (parser.level() > level)
            {
                // ignore the rest but adjust the level
                parser.closeLevel();
            }
        }
        rowLimit = offset;
    }

    /**
     * Returns the int value of a Number token and sets success[0] to true. Any other token kind,
     * or digits Integer.parseInt rejects such as a value beyond int range, gives -1 with success
     * false.
     */
    private int parseNumber(Token next, boolean[] success)
    {
        int offset = -1;
        success[0] = false;
        try
        {
            if (next.kind == TokenKind.Number)
            {
                offset = Integer.parseInt(next.text);
                success[0] = true;
            }
        }
        catch (NumberFormatException e)
        {
            // Ignore
        }
        return offset;
    }

    /**
     * Parses a having statement
     *
     * @param parser
     * @throws Exception
     */
    private void parseHaving(QueryParser parser) throws Exception
    {
        // Unlike the other clause checks, this throws the error built by ErrorFactory.create
        // rather than parser.error. The cursor is advanced once more after parseCondition returns.
        Token current = parser.current();
        if (!current.equals("HAVING"))
        {
            throw ErrorFactory.create("QueryException",
                    "Expected HAVING. Found: {0}", current);
        }
        having = parseCondition(parser);
        parser.next();
    }

    /**
     * Parses a group by clause
     *
     * @param parser
     *            QueryParser
     * @throws Exception
     */
    private void parseGroupBy(QueryParser parser, boolean canHaveUnknownTokens) throws Exception
    {
        // Group By
        Token current = parser.current();

        // Handle end of command
        if (current.isEnd())
        {
            return;
        }
        if (!current.equals("GROUP"))
        {
            throw parser.error(ErrorFactory.format("Expected GROUP. Found: {0}", current));
        }
        // After BY, each item is read with nextIdentifier and must be followed by a comma, the
        // end, or LIMIT, HAVING, ORDER, a comment, or ')' in a nested query, with quoted words not
        // counting. Example: "GROUP BY a, b ORDER BY c" reads a and b and leaves the cursor on
        // ORDER for parseSelect's loop.
        parser.expect("BY");   
        
        while (true)
        {
            Token column = parser.nextIdentifier();
            groupByItems.add(column);
            Token next = parser.next(); // read next
            if (next.isEnd())
            {
                // The end of input closes the statement inside GROUP BY.
                return;
            }
            else if (next.equals(","))
            {
                continue;
            }
            else if (
            // found next token
            (canHaveUnknownTokens && next.equals(")") && !next.quoted) ||
                    (next.equals("LIMIT") && !next.quoted) || (next.equals("HAVING") && !next.quoted)
                    || (next.equals("ORDER") && !next.quoted) ||
                    // comment, just ignore
                    next.kind == TokenKind.Comment)
            {
                break;
            }
            else
            {
                throw parser.error(ErrorFactory.format("Expected a column name or ','. Found '{0}' instead.", next));
            }
        }
    }

}
