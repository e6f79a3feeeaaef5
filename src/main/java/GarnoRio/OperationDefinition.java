package GarnoRio;

/** An operation the engine knows: the name it is registered under, its class and the connector (package) that holds it. */
public class OperationDefinition {
	private String shortName;
	private Class type;

	public OperationDefinition(String shortName, Class type) {
		this.shortName = shortName;
		this.type = type;
	}

	public String getShortName() {
		return shortName;
	}

	/** The class's full name (Class.forName finds it). */
	public String getClassName() {
		return type.getName();
	}

	public String getConnectorName() {
		return type.getPackage() == null ? "" : type.getPackage().getName();
	}
}
