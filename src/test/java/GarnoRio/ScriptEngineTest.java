package GarnoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The script engine running the embedded Clients script as the connection runs it (ScriptRunner, ScriptLoader). */
class ScriptEngineTest {
	private static final String CLIENTS = ScriptRegistry.forSchema("FreshBooks").getScript("Clients.rsd");

	/** Runs a script with the inputs (name, value, ...) and gives the rows it pushes. */
	private static List<ResultRow> run(String script, String... inputs) {
		ScriptRunner runner = new ScriptRunner(null, null, ClassResolver.getInstance());
		ResultCollector collector = new ResultCollector(runner.getContext(), false);
		runner.setCollector(collector);
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (int i = 0; i < inputs.length; i += 2) values.put(inputs[i], inputs[i + 1]);
		runner.setInput(values);
		ScriptLoader loader = new ScriptLoader(null);
		loader.setSource("", "Clients.rsd", script, null, null);
		loader.execute(((EngineContext) runner.getContext()).getEngine());
		return collector.getRows();
	}

	private static ResultRow named(List<ResultRow> rows, String name) {
		for (ResultRow row : rows) {
			if (name.equals(row.get("info:name"))) return row;
		}
		throw new AssertionError("no info row " + name);
	}

	@Test
	void infoRowsDescribeTheTable() {
		List<ResultRow> rows = run(CLIENTS, "@info", "1");
		assertEquals(1 + 38 + 1, rows.size());
		assertEquals("Clients", rows.get(0).get("info:name"));
		assertEquals("GET,POST,MERGE,DELETE", rows.get(0).get("info:methods"));

		ResultRow id = named(rows, "ClientId");
		assertEquals("DATA", id.get("info:type"));
		assertEquals("true", id.get("info:iskey"));
		assertEquals("true", id.get("info:isreadonly"));
		assertEquals("client_id", id.get("other:internalName"));
		ResultRow email = named(rows, "Email");
		assertEquals("false", email.get("info:isreadonly"));
		assertEquals("true", email.get("info:required"));
		assertEquals("datetime", named(rows, "Updated").get("info:datatype"));
		assertEquals("INPUT", named(rows, "Rows@Next").get("info:type"));
	}

	@Test
	void setAndPushRunTheChosenSectionWithAFormatter() {
		String getSection = CLIENTS.replace("<rsb:call op=\"freshbooksadoSelect\" output=\"toout\">      <rsb:push item=\"toout\"/>    </rsb:call>",
				"<rsb:set attr=\"out.table\" value=\"[tableName | substring(0, 6)] of [_input.itemName]\"/><rsb:push item=\"out\"/>");
		List<ResultRow> rows = run(getSection, "@x-http-method", "GET");
		assertEquals(1, rows.size());
		assertEquals("client of client", rows.get(0).get("table"));
	}

	@Test
	void enumSplitsAListAtItsSeparator() {
		List<ResultRow> rows = run("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2/\"><rsb:enum list=\"a|b.c|d\" separator=\"|\">"
				+ "<rsb:set attr=\"out.v\" value=\"[_value]\"/><rsb:push item=\"out\"/></rsb:enum></rsb:script>");
		assertEquals(3, rows.size());
		assertEquals("b.c", rows.get(1).get("v"));
	}

	@Test
	void brokenScriptsAreRejected() {
		FunctionException e = assertThrows(FunctionException.class,
				() -> run(CLIENTS.replace("<rsb:push item=\"toout\"/>", "<rsb:push itme=\"toout\"/>"), "@info", "1"));
		assertEquals("rsb:push", e.getCode());
		assertTrue(e.getMessage().startsWith("Unknown attribute itme."), e.getMessage());

		e = assertThrows(FunctionException.class, () -> run(CLIENTS.replace("</rsb:info>", ""), "@info", "1"));
		assertTrue(e.getMessage().startsWith("The script Clients.rsd is not valid XML"), e.getMessage());
	}
}
