package GarnoRio;

import java.util.List;

/** The _session item of a request's scripts: the statement text (query) and its parameters by name. */
public class SessionCallback implements ValueProvider {
	private final ParsedQuery command;
	private final List<ColumnValue> parameters;

	public SessionCallback(ParsedQuery command, List<ColumnValue> parameters) {
		this.command = command;
		this.parameters = parameters;
	}

	public String lookup(String name) throws ServiceException {
		if (name.equalsIgnoreCase("query")) {
			return command.getText();
		}
		ColumnValue p = ParameterResolver.findParameter(parameters, name);
		return p == null || p.value == null ? null : p.value.toString();
	}

	public String lookupWith(String name, String defaultValue) throws ServiceException {
		String value = lookup(name);
		return value == null ? defaultValue : value;
	}

	public String[] getNames() {
		String[] names = new String[parameters.size() + 1];
		names[0] = "query";
		for (int i = 0; i < parameters.size(); i++) {
			names[i + 1] = parameters.get(i).name;
		}
		return names;
	}

	public String getSourceName() {
		return "_session";
	}
}
