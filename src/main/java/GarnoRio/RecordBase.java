package GarnoRio;

/** An element of an OData EDMX schema read as a record: its Name, in the schema (namespace) that holds it. */
public class RecordBase implements Cloneable {
	private String schema = "";
	private String name = "";

	public RecordBase() {
	}

	/** Reads the reader's current element. */
	public RecordBase(String schema, BinaryXmlContext reader) {
		this.schema = schema;
		this.name = reader.getString("Name");
	}

	public String getSchema() {
		return schema;
	}

	public String getName() {
		return name;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
