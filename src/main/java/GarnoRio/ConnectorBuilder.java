package GarnoRio;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/** The operations the engine knows: the classes registered by name (ConfigRegistry.registeredClasses) that are operations. */
public class ConnectorBuilder {
	private ConnectorSource source;

	public void setSource(ConnectorSource source) {
		this.source = source;
	}

	/** Takes the engine whose operations are listed (its class finder serves the registered classes). */
	public void load(ConnectorSource source, boolean all) {
		setSource(source);
	}

	public OperationDefinition[] getOperations() {
		Vector<OperationDefinition> defs = new Vector<OperationDefinition>();
		for (Map.Entry<String, Class> e : new TreeMap<String, Class>(ConfigRegistry.registeredClasses).entrySet()) {
			if (Operation.class.isAssignableFrom(e.getValue())) defs.add(new OperationDefinition(e.getKey(), e.getValue()));
		}
		return defs.toArray(new OperationDefinition[defs.size()]);
	}
}
