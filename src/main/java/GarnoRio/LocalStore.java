package GarnoRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The local store of a connection (LastResultInfo, client-side filter tables): a script engine opened with the
 * connection's value providers, whose SQL operations (PagedOperation, DirectOperation) run on a cache database kept
 * open by its connection string: the input connection, else the _connection item's CacheConnection, else an
 * in-memory SQLite database (the store's SQL quotes names as [name]).
 */
public class LocalStore {
	static final String DEFAULT_URL = "jdbc:sqlite::memory:";
	private static final Hashtable<String, CacheDatabase> databases = new Hashtable<String, CacheDatabase>();
	private ScriptRunner runner;

	public void open(ValueProvider[] providers) {
		runner = new ScriptRunner();
		runner.setProviders(providers);
	}

	public ExecutionContext2 getConnection() {
		return runner.getContext();
	}

	public void close() {
		runner = null;
	}

	/** The database of a SQL operation's context. */
	static synchronized CacheDatabase database(ExecutionContext2 context) {
		String url = context.getInput("connection");
		String driver = null;
		if (StringUtil.isEmpty(url)) {
			ResultRow connection = ((ServiceRegistry) context.getService("language.service")).getItem("_connection");
			url = connection.get("cacheconnection");
			driver = connection.get("cachedriver");
		}
		if (StringUtil.isEmpty(url)) {
			url = DEFAULT_URL;
		}
		CacheDatabase db = databases.get(url);
		if (db == null) {
			db = new CacheDatabase(StringUtil.isEmpty(driver) ? (url.startsWith("jdbc:sqlite") ? "org.sqlite.JDBC" : "org.apache.derby.jdbc.EmbeddedDriver") : driver, url);
			databases.put(url, db);
		}
		return db;
	}

	/** The statement's parameters from the inputs paramname#, paramvalue#, paramtype#. */
	static List<ColumnValue> parameters(ExecutionContext2 context) {
		List<ColumnValue> params = new ArrayList<ColumnValue>();
		ResultRow input = context.getInput();
		for (int i = 0; i < input.count("paramname"); i++) {
			ColumnValue p = new ColumnValue(input.getAt("paramname", i), input.getAt("paramvalue", i));
			p.dataType = input.getAt("paramtype", i);
			params.add(p);
		}
		return params;
	}
}
