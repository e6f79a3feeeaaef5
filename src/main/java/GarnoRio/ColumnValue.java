package GarnoRio;

/** A bound statement parameter (or EXEC argument): its name, value, and data type (dataType; type is the same for the cache). */
public class ColumnValue {
	public String name;
	public Object value;
	public String dataType = "string";
	public String type;

	public ColumnValue(String name, Object value) {
		this.name = name;
		this.value = value;
	}
}
