package GarnoRio;

/** A Property of an OData EDMX type: its name and Edm type, read from the reader's current element. */
class PropertyMetadata {
	private String name;
	private String type;

	PropertyMetadata(String typeName, BinaryXmlContext ctxt) {
		this.name = ctxt.getString("Name");
		this.type = ctxt.getString("Type");
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
