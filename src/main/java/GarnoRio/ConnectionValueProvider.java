package GarnoRio;

import java.util.List;

/** The _connection item of the scripts: the properties of a FreshBooksConnection. */
public class ConnectionValueProvider implements ValueProvider {
	private final FreshBooksConnection connection;

	public ConnectionValueProvider(FreshBooksConnection connection) {
		this.connection = connection;
	}

	/** A property; connectionobject, unless set, is the connection's id in the ConnectionRegistry. */
	public String lookup(String name) throws ServiceException {
		String value = connection.getProperty(name);
		if (value == null && name.equalsIgnoreCase(FreshBooksConnection.CONNECTION_OBJECT)) {
			value = connection.instanceId;
		}
		return value;
	}

	public String lookupWith(String name, String defaultValue) throws ServiceException {
		return connection.getPropertyOrDefault(name, defaultValue);
	}

	public String[] getNames() {
		List<String> names = connection.getPropertyNames();
		return names.toArray(new String[0]);
	}

	public String getSourceName() {
		return "_connection";
	}
}
