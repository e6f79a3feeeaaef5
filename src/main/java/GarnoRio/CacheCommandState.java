package GarnoRio;

import java.util.Hashtable;
import java.util.List;

/**
 * The state of one request of the connection and the _query item of its scripts: the statement, its parameters
 * and mode, and the columns of its tables. The operations read _query.Table, _query.Limit and the WHERE pushed
 * down to the FreshBooks API (_query.FBQuery, _query.FBMethod), which FreshBooksQueryBuilder derives.
 */
public class CacheCommandState implements ValueProvider {
	/** Lower-case table name → its column rows. */
	public Hashtable<String, List> tableColumns = new Hashtable<String, List>();
	private final int batchSize;
	private final ParsedQuery command;
	private final List<ColumnValue> parameters;
	private final FreshBooksConnection connection;
	private final PropertyProvider resolver = new FreshBooksQueryBuilder();
	private int mode;
	private Hashtable inputs;

	public CacheCommandState(int batchSize, ParsedQuery command, List<ColumnValue> parameters, FreshBooksConnection connection) {
		this.batchSize = batchSize;
		this.command = command;
		this.parameters = parameters;
		this.connection = connection;
		this.mode = batchSize;
		// The table's columns are read now, before the data call: its operations ask for them while its script runs.
		String table = command.node == null ? "" : command.node.tableName;
		try {
			if (connection != null && table.length() > 0 && (connection.getSchemaStore().contains(table + ".rsd")
					|| StringUtil.fileExists(StringUtil.combinePath(connection.getDataFolder(), table + ".rsd")))) {
				tableColumns.put(table.toLowerCase(), connection.getColumnSchema(table, SchemaQueryFactory.SchemaType.SYS_SCRIPT_SCHEMA));
			}
		} catch (Exception e) {
			// The call itself reports a table it cannot read.
		}
	}

	public ParsedQuery getCommand() {
		return command;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Starts the request over (the rows are read again). */
	public void reset() {
		mode = batchSize;
		inputs = null;
	}

	/** The inputs of the script call the request makes. */
	public void applyParameters(Hashtable inputs) {
		this.inputs = inputs;
	}

	public String getOption(String name) throws FunctionException {
		return lookup(name);
	}

	public String lookup(String name) throws ServiceException {
		String table = command.node == null ? "" : command.node.tableName;
		List schema = tableColumns.get(table.toLowerCase());
		if (schema == null && table.length() > 0 && connection != null) {
			try {
				schema = connection.getColumnSchema(table, SchemaQueryFactory.SchemaType.SYS_SCRIPT_SCHEMA);
			} catch (Exception e) {
				schema = null;
			}
		}
		return resolver.resolveValue(name, new QueryContext(command, schema, parameters, connection, mode));
	}

	public String lookupWith(String name, String defaultValue) throws ServiceException {
		String value = lookup(name);
		return StringUtil.isEmpty(value) ? defaultValue : value;
	}

	public String[] getNames() {
		return resolver.getSupportedKeys().toArray(new String[0]);
	}

	public String getSourceName() {
		return "_query";
	}
}
