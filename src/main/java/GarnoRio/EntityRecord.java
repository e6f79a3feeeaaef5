/*
 * Record read by the base constructor from a schema and a BinaryXmlContext, with the EntityType
 * string added; the no-argument constructor leaves it empty.
 */
package GarnoRio;

public class EntityRecord extends RecordBase {

	private String entityType = "";

	public EntityRecord() {
	}

	public EntityRecord(String schema, BinaryXmlContext reader) {
		super(schema, reader);
		this.entityType = reader.getString("EntityType");
	}

	public String getEntityType() {
		return this.entityType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
