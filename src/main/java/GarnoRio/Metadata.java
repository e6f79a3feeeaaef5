package GarnoRio;

/** A qualified name of the TDS side: catalog.schema.name (null for a part not given). */
class Metadata {
	public String catalog;
	public String schema;
	public String name;

	/** The parts given, outermost first. */
	public String[] getNames() {
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		for (String p : new String[] { catalog, schema, name })
			if (p != null)
				parts.add(p);
		return parts.toArray(new String[0]);
	}
}
