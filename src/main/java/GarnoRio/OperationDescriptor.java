package GarnoRio;

/** The rsb:info of a script or operation: its name, description, methods (GET,POST,...), properties, and its source. */
public class OperationDescriptor {
	public String name;
	public String path;
	public String description;
	public String methods;
	public String properties;
	private ConnectorSource source;

	public OperationDescriptor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ConnectorSource getSource() {
		return source;
	}

	public void setSource(ConnectorSource source) {
		this.source = source;
	}
}
