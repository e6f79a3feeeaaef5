package GarnoRio;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/** The operations the engine knows: the classes registered by name (ConfigRegistry.registeredClasses) that are operations. */
public class ConnectorBuilder {
	/** The engine whose operations are listed: every engine serves the same registered classes, so nothing is loaded. */
	public void load(ConnectorSource source, boolean all) {
	}

	public OperationDefinition[] getOperations() {
		Vector<OperationDefinition> defs = new Vector<OperationDefinition>();
		for (Map.Entry<String, Class> e : new TreeMap<String, Class>(ConfigRegistry.registeredClasses).entrySet()) {
			if (Operation.class.isAssignableFrom(e.getValue())) defs.add(new OperationDefinition(e.getKey(), e.getValue()));
		}
		return defs.toArray(new OperationDefinition[defs.size()]);
	}
}
