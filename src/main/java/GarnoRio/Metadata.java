package GarnoRio;

/** A qualified name of the TDS side: catalog.schema.name (null for a part not given). */
class Metadata {
	public String catalog;
	public String schema;
	public String name;
}
