package GarnoRio;

/** The driver's data type names (and the JDBC ones) as MySQL field types, DATA_TYPE names and COLUMN_TYPE texts. */
class DataTypes {
	// driver/JDBC type name, MySQL field type, MySQL type name, precision, scale
	private static final Object[][] TYPES = {
		{ "string", 253, "varchar", -1, -1 }, { "varchar", 253, "varchar", -1, -1 }, { "char", 254, "char", -1, -1 },
		{ "int", 3, "int", 10, 0 }, { "integer", 3, "int", 10, 0 }, { "smallint", 2, "smallint", 5, 0 }, { "tinyint", 1, "tinyint", 3, 0 },
		{ "long", 8, "bigint", 19, 0 }, { "bigint", 8, "bigint", 19, 0 }, { "bool", 1, "tinyint", 3, 0 }, { "boolean", 1, "tinyint", 3, 0 },
		{ "bit", 1, "tinyint", 3, 0 }, { "decimal", 246, "decimal", 18, 4 }, { "numeric", 246, "decimal", 18, 4 },
		{ "double", 5, "double", 22, -1 }, { "float", 4, "float", 12, -1 }, { "real", 4, "float", 12, -1 },
		{ "datetime", 12, "datetime", -1, -1 }, { "timestamp", 12, "datetime", -1, -1 }, { "date", 10, "date", -1, -1 },
		{ "time", 11, "time", -1, -1 }, { "binary", 252, "blob", -1, -1 }, { "varbinary", 252, "blob", -1, -1 } };

	private static Object[] find(String typeName) {
		for (Object[] t : TYPES)
			if (((String)t[0]).equalsIgnoreCase(typeName == null ? "" : typeName.trim()))
				return t;
		return TYPES[0];
	}

	/** The MySQL field type (VAR_STRING 253 for a name it does not know). */
	public static int typeCode(String typeName) {
		return (Integer)find(typeName)[1];
	}

	/** The MySQL DATA_TYPE name; precision[0] and [1] get the numeric precision and scale (-1 for none). */
	public static String typeCode(String typeName, int[] precision) {
		Object[] t = find(typeName);
		precision[0] = (Integer)t[3];
		precision[1] = (Integer)t[4];
		return (String)t[2];
	}

	/** The MySQL COLUMN_TYPE text, with the length for character types. */
	public static String columnType(String typeName, int length, Boolean unsigned) {
		Object[] t = find(typeName);
		String name = (String)t[2];
		if (name.equals("varchar") || name.equals("char"))
			return name + "(" + (length > 0 ? length : 255) + ")";
		if ((Integer)t[3] > 0 && (Integer)t[4] == 0)
			return name + "(" + t[3] + ")" + (Boolean.TRUE.equals(unsigned) ? " unsigned" : "");
		return name;
	}
}
