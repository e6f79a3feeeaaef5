package GarnoRio;

import java.util.List;

/** The _audit item of a request's scripts: what the request is (query, type, table), for the scripts to record. */
public class AuditCallback implements ValueProvider {
	private final ParsedQuery command;

	public AuditCallback(ParsedQuery command, List<ColumnValue> parameters) {
		this.command = command;
	}

	public String lookup(String name) throws ServiceException {
		if (name.equalsIgnoreCase("query")) {
			return command.getText();
		} else if (name.equalsIgnoreCase("type")) {
			return String.valueOf(command.getType());
		} else if (name.equalsIgnoreCase("table")) {
			return command.node == null ? "" : command.node.tableName;
		}
		return null;
	}

	public String lookupWith(String name, String defaultValue) throws ServiceException {
		String value = lookup(name);
		return value == null ? defaultValue : value;
	}

	public String[] getNames() {
		return new String[] {"query", "type", "table"};
	}

	public String getSourceName() {
		return "_audit";
	}
}
