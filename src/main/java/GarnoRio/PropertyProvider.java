package GarnoRio;

import java.util.List;

/** The values of the _query item: the names it knows, and the value of a name for a query. */
public abstract class PropertyProvider {
	public abstract List<String> getSupportedKeys();

	public abstract String resolveValue(String name, QueryContext context) throws FunctionException;
}
