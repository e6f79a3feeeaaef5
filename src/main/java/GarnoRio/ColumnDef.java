package GarnoRio;

/** A column of a local-store table: name, script data type, size, and the SQL type it is created with. */
public class ColumnDef {
	private final String name;
	private final String dataType;
	private final int size;
	private String sqlType;

	public ColumnDef(String name, String dataType, int size) {
		this.name = name;
		this.dataType = dataType;
		this.size = size;
	}

	public String getName() { return name; }
	public String getDataType() { return dataType; }
	public int getSize() { return size; }
	public String getSqlType() { return sqlType; }
	public void setSqlType(String sqlType) { this.sqlType = sqlType; }
}
