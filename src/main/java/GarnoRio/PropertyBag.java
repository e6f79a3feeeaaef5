package GarnoRio;

import java.util.LinkedHashMap;

/** MySQL server variables: the server's (global) bag starts with the defaults clients ask for; each session gets a copy. Names are case-insensitive. */
class PropertyBag {
	public static final String CHARACTER_SET_CLIENT = "character_set_client";
	public static final String CHARACTER_SET_RESULTS = "character_set_results";
	public static final String COLLATION_CONNECTION = "collation_connection";

	private static final String[][] DEFAULTS = {
		{ "auto_increment_increment", "1" }, { "autocommit", "1" }, { CHARACTER_SET_CLIENT, "utf8" },
		{ "character_set_connection", "utf8" }, { CHARACTER_SET_RESULTS, "utf8" }, { "character_set_server", "utf8" },
		{ "collation_server", "utf8_general_ci" }, { COLLATION_CONNECTION, "utf8_general_ci" }, { "init_connect", "" },
		{ "interactive_timeout", "28800" }, { "license", "Commercial" }, { "lower_case_table_names", "1" },
		{ "max_allowed_packet", "16777216" }, { "net_buffer_length", "16384" }, { "net_write_timeout", "60" },
		{ "performance_schema", "0" }, { "query_cache_size", "0" }, { "query_cache_type", "OFF" }, { "sql_mode", "" },
		{ "system_time_zone", "UTC" }, { "time_zone", "SYSTEM" }, { "transaction_isolation", "REPEATABLE-READ" },
		{ "tx_isolation", "REPEATABLE-READ" }, { "transaction_read_only", "0" }, { "tx_read_only", "0" },
		{ "version", ProductInfo.VERSION }, { "version_comment", ProductInfo.name }, { "wait_timeout", "28800" } };

	private final AbstractConnection owner;
	private final String scope;
	private final LinkedHashMap<String, String[]> values = new LinkedHashMap<>();

	/** The server's variables, with the defaults. */
	PropertyBag(AbstractConnection owner) {
		this.owner = owner;
		this.scope = "GLOBAL";
		for (String[] d : DEFAULTS)
			values.put(d[0], new String[] { d[0], d[1] });
	}

	/** A session's variables: a copy of the server's. */
	PropertyBag(PropertyBag global, String scope) {
		this.owner = global.owner;
		this.scope = scope;
		for (String[] v : global.values.values())
			values.put(v[0].toLowerCase(), v.clone());
	}

	public boolean contains(String name) {
		return name != null && values.containsKey(name.toLowerCase());
	}

	public String get(String name) {
		String[] v = name == null ? null : values.get(name.toLowerCase());
		return v == null ? null : v[1];
	}

	public void set(String name, String value) {
		values.put(name.toLowerCase(), new String[] { name, value });
		if (owner != null)
			owner.notifyVariableChanged(scope, name, value);
	}

	public String[] keys() {
		String[] k = new String[values.size()];
		int i = 0;
		for (String[] v : values.values())
			k[i++] = v[0];
		return k;
	}
}
