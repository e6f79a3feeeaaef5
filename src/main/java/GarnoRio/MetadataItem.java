package GarnoRio;

/** A type of an OData EDMX schema (EntityType, ComplexType), read from the reader's current element. */
class MetadataItem {
	private String typeName;

	/** namespace: the schema's Namespace; the type is known as namespace.Name. */
	MetadataItem(String namespace, BinaryXmlContext ctxt) {
		typeName = namespace + "." + ctxt.getString("Name");
	}

	public String getTypeName() {
		return typeName;
	}
}
