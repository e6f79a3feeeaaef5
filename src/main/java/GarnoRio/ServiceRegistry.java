package GarnoRio;

/** The engine's items by name (_connection, _query, _input), as rows; the operations call the lookup by several names. */
public class ServiceRegistry {
	private ConnectorSource engine;

	public ServiceRegistry(ConnectorSource engine) {
		this.engine = engine;
	}

	public ResultRow getItem(String name) {
		return new RowData(engine.getItem(name));
	}

	public ResultRow getContext(String name) {
		return getItem(name);
	}

	public ResultRow getRow(String name) {
		return getItem(name);
	}

	public ResultRow lookup(String name) {
		return getItem(name);
	}
}
