package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/** The SQL front end: ParsedQuery.parseOne builds each statement kind, toSql renders it back, bad SQL is rejected. */
class SqlParserTest
{
    private static ParsedQuery parse(String sql, ParsedQuery.QueryType type)
    {
        ParsedQuery q = ParsedQuery.parseOne(sql);
        assertNull(q.getError(), () -> q.getError().getMessage());
        assertEquals(type, q.getType());
        return q;
    }

    @Test
    void selectClausesRoundTrip()
    {
        ParsedQuery q = parse("select a, b AS bb, * from t where a = 1 and (b = 'it''s' or c <> ?) and not d like 'x%' and e in (1, 2)"
            + " and f is not null and g = @name order by a desc", ParsedQuery.QueryType.SELECT);
        assertEquals("SELECT a, b AS bb, * FROM t WHERE a = 1 AND (b = 'it''s' OR c <> @1) AND d NOT LIKE 'x%'"
            + " AND (e = 1 OR e = 2) AND f IS NOT NULL AND g = @name ORDER BY a DESC", q.toSql());
        SelectQuery s = q.asSelect();
        assertEquals("t", s.tableName);
        assertEquals(Direction.Desc, s.orderByItems.get(0).direction);

        q = parse("SELECT TOP 10 COUNT(*) AS n, UPPER(name) FROM invoices GROUP BY name", ParsedQuery.QueryType.SELECT);
        assertEquals("SELECT COUNT(*) AS n, UPPER(name) FROM invoices GROUP BY name LIMIT 10", q.toSql());
        assertTrue(q.asSelect().columns.get(0) instanceof FunctionExpression);

        q = parse("SELECT i.id, c.name FROM invoices i INNER JOIN clients c ON i.client_id = c.id WHERE c.name = 'Bob' LIMIT 5, 20",
            ParsedQuery.QueryType.SELECT);
        assertEquals("SELECT i.id, c.name FROM invoices AS i INNER JOIN clients AS c ON i.client_id = c.id WHERE c.name = 'Bob' LIMIT 5,20",
            q.toSql());
        assertEquals("clients", q.asSelect().joins.get(0).tableName);
        assertEquals("invoices", q.asSelect().aliases.get("i"));
    }

    @Test
    void dataChangesRoundTrip()
    {
        ParsedQuery q = parse("INSERT INTO invoices (client_id, amount, note) VALUES (5, -12.5, ?)", ParsedQuery.QueryType.INSERT);
        assertEquals("INSERT INTO invoices (client_id, amount, note) VALUES (5, -12.5, @1)", q.toSql());
        assertEquals("@1", q.asInsert().columns.get(2).value.text);

        q = parse("UPDATE [clients] SET [name]='Bob', email = ? WHERE client_id = ?", ParsedQuery.QueryType.UPDATE);
        assertEquals("UPDATE clients SET name = 'Bob', email = @1 WHERE client_id = @2", q.toSql());
        assertEquals(2, q.asUpdate().getParamList().size());

        q = parse("DELETE FROM clients WHERE client_id = 7 OR name LIKE 'T%'", ParsedQuery.QueryType.DELETE);
        assertEquals("DELETE FROM clients WHERE client_id = 7 OR name LIKE 'T%'", q.toSql());
    }

    @Test
    void procedureCallsRoundTrip()
    {
        ParsedQuery q = parse("EXECUTE CreateInvoice @client_id = 5, @note = ?", ParsedQuery.QueryType.EXEC);
        assertEquals("EXEC CreateInvoice @client_id = 5, @note = @1", q.toSql());
        assertEquals("@client_id", q.asExec().columns.get(0).name);

        q = parse("CALL GetReport(2020, 'open')", ParsedQuery.QueryType.CALL);
        assertEquals("CALL GetReport(2020, 'open')", q.toSql());
        assertEquals("GetReport", q.asCall().getText());
    }

    @Test
    void driverStatementsRoundTrip()
    {
        String[] same = { "CACHE tgt WITH TRUNCATE, DROP EXISTING SELECT a FROM t WHERE a > 1", "CACHE SCHEMA ONLY SELECT * FROM [My Table]",
            "CREATE TABLE IF NOT EXISTS t (id int PRIMARY KEY AUTO_INCREMENT, amt decimal(10, 2) NOT NULL)", "DROP TABLE IF EXISTS t",
            "GETDELETED FROM invoices WHERE updated > '2020-01-01'", "METAQUERY 'SELECT * FROM sys_tables'", "COMMIT" };
        for (String sql : same)
            assertEquals(sql, ParsedQuery.parseOne(sql).toSql(), sql);
        assertTrue(ParsedQuery.parseOne("CACHE WITH TRUNCATE SELECT * FROM t").asCache().truncate);
    }

    @Test
    void batchesSplitAtSemicolons() throws Exception
    {
        ParsedQuery[] all = ParsedQuery.parseAll("SELECT a FROM t; DELETE FROM t WHERE a = 1;", false);
        assertEquals(2, all.length);
        assertEquals("SELECT a FROM t; DELETE FROM t WHERE a = 1", ParsedQuery.joinWith(all));
    }

    @Test
    void malformedStatementsReportMessageAndPosition()
    {
        String[][] cases = {
            { "SELECT a, FROM t", "Expected a column name. Found: FROM (position 11)" },
            { "SELECT a FROM t WHERE amount >", "Expected a value. Found: end of statement (position 31)" },
            { "SELECT a FROM t WHERE a = 1 b", "Unexpected token encountered: [b]. (position 29)" },
            { "SELECT a FROM t WHERE a = 'abc", "Unterminated string literal. (position 27)" },
            { "FETCH a FROM t", "Unrecognized keyword: FETCH (position 1)" },
            { "SELECT x.a FROM t", "No such table [x]." } };
        for (String[] c : cases)
        {
            ParsedQuery q = ParsedQuery.parseOne(c[0]);
            assertNotNull(q.getError(), c[0]);
            assertEquals(c[1], q.getError().getMessage());
            assertNull(q.node);
        }
    }

    @Test
    void parsedConditionsFilterNames() throws Exception
    {
        Expression3 where = ParsedQuery.parseOne("SELECT * FROM t WHERE name LIKE 'inv%' OR name = 'Clients'").asSelect().where;
        Vector<String> found = new Vector<String>();
        TokenUtil.filterNames(new String[] { "Invoices", "clients", "Payments" }, where, found);
        assertEquals("[Invoices, clients]", found.toString());
    }

    @Test
    void criteriaCarriesABoundNumberParameter() throws Exception
    {
        java.util.List<ColumnValue> parameters = new java.util.ArrayList<ColumnValue>();
        parameters.add(new ColumnValue("1", Integer.valueOf(5)));
        QueryContext context = new QueryContext(ParsedQuery.parseOne("SELECT * FROM t WHERE a = ?"), new java.util.ArrayList<ExecutionContext>(), parameters, null, 0);
        assertEquals("a = '5'", new QueryPropertyProvider().resolveValue("Criteria", context));
    }

    @Test
    void updategramSegmentsMatchOnTableAndColumns()
    {
        SegmentList list = new SegmentList();
        list.addNew().afterValues.put("a", "1");
        list.addNew().afterValues.put("a", "2");
        assertTrue(list.isConsistent());
        list.addNew().beforeValues.put("a", "3");
        assertFalse(list.isConsistent());
    }
}
