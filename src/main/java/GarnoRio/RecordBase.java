package GarnoRio;

/** An element of an OData EDMX schema read as a record: its Name (the schema that holds it is not kept). */
public class RecordBase implements Cloneable {
	private String name = "";

	public RecordBase() {
	}

	/** Reads the reader's current element. */
	public RecordBase(String schema, BinaryXmlContext reader) {
		this.name = reader.getString("Name");
	}

	public String getName() {
		return name;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
