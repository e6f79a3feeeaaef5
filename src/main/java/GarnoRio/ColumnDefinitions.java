package GarnoRio;

/** The columns of the MySQL remoting server's SHOW results; each column's name is the row key its value is read under. */
class ColumnDefinitions {
	public static final ColumnInfo[] CHARSET_COLUMNS = { text("Charset", "CHARSET"), text("Description", "DESCRIPTION"), text("Default collation", "DEFAULT_COLLATION"), number("Maxlen", "MAXLEN") };
	public static final ColumnInfo[] COLLATION_COLUMNS = { text("Collation", "COLLATION"), text("Charset", "CHARSET"), number("Id", "ID"), text("Default", "DEFAULT"), text("Compiled", "COMPILED"), number("Sortlen", "SORTLEN") };
	public static final ColumnInfo[] EMPTY_COLUMNS = { text("Level", "LEVEL"), number("Code", "CODE"), text("Message", "MESSAGE") };
	public static final ColumnInfo[] FUNCTION_COLUMNS = functionColumns(SessionFunctions.SPECIAL_FUNCTION);
	public static final ColumnInfo[] ROUTINE_COLUMNS = { text("Db", "DB"), text("Name", "NAME"), text("Type", "TYPE"), text("Definer", "DEFINER"), text("Comment", "COMMENT") };
	public static final ColumnInfo[] SESSION_COLUMNS = { text("Variable_name", "VARIABLE_NAME"), text("Value", "VALUE") };
	public static final ColumnInfo[] SHOW_CREATE_COLUMNS = { text("Create Table", "CREATE_TABLE") };
	public static final ColumnInfo[] STATUS_COLUMNS = SESSION_COLUMNS;
	public static final ColumnInfo[] TABLE_NAME_COLUMNS = { text("Table", "TABLE"), number("Non_unique", "NON_UNIQUE"), text("Key_name", "KEY_NAME"), number("Seq_in_index", "SEQ_IN_INDEX"), text("Column_name", "COLUMN_NAME") };
	public static final ColumnInfo[] TABLE_STATUS_COLUMNS = { text("Name", "NAME"), text("Engine", "ENGINE"), text("Comment", "COMMENT") };
	public static final ColumnInfo[] VARIABLE_COLUMNS = SESSION_COLUMNS;

	static ColumnInfo text(String label, String name) {
		return new ColumnInfo(label, "", "", name, label, 33, 255 * 3, 253, 0, 0);
	}

	private static ColumnInfo number(String label, String name) {
		return new ColumnInfo(label, "", "", name, label, 63, 21, 8, 0, 0);
	}

	/** SHOW [FULL] COLUMNS: Field, Type, Null, Key, Default, Extra (FULL adds Collation, Privileges, Comment). */
	public static ColumnInfo[] listColumns(boolean full) {
		ColumnInfo[] basic = { text("Field", "FIELD"), text("Type", "TYPE"), text("Null", "NULL"), text("Key", "KEY"), text("Default", "DEFAULT"), text("Extra", "EXTRA") };
		if (!full)
			return basic;
		return new ColumnInfo[] { basic[0], basic[1], text("Collation", "COLLATION"), basic[2], basic[3], basic[4], basic[5], text("Privileges", "PRIVILEGES"), text("Comment", "COMMENT") };
	}

	/** One text column read under the key, shown under the label. */
	public static ColumnInfo[] listColumns(String key, String label, String orgName) {
		ColumnInfo c = text(label, key);
		c.orgName = orgName;
		return new ColumnInfo[] { c };
	}

	/** As listColumns(key, label, orgName), with Table_type (TABLE_TYPE) when full. */
	public static ColumnInfo[] listColumns(boolean full, String key, String label, String orgName) {
		ColumnInfo[] name = listColumns(key, label, orgName);
		return full ? new ColumnInfo[] { name[0], text("Table_type", "TABLE_TYPE") } : name;
	}

	public static ColumnInfo[] functionColumns(String function) {
		return new ColumnInfo[] { text(function, function) };
	}

	public static ColumnInfo[] variableColumns(String variable) {
		return new ColumnInfo[] { text("@@" + variable, variable) };
	}
}
