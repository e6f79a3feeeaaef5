package GarnoRio;

/** A column of a QueryResultSet: its name, its index in the row values, or the function or constant that gives its value. */
public class ColumnInfo {
	public String name;
	public int index = -1;
	public FunctionCall function;
	public boolean fromFunction;
	public Token constant;
	public boolean fromConstant;

	// The column as the MySQL remoting server describes it (a column definition packet).
	public String label;
	public String table;
	public String orgTable;
	public String orgName;
	public int charset;
	public int length;
	public int type;
	public int flags;
	public int decimals;

	public ColumnInfo() {
	}

	/** A MySQL column: result name, table, original table, name, original name, charset id, length, field type, flags, decimals. */
	public ColumnInfo(String label, String table, String orgTable, String name, String orgName, int charset, int length, int type, int flags, int decimals) {
		this.label = label;
		this.table = table;
		this.orgTable = orgTable;
		this.name = name;
		this.orgName = orgName;
		this.charset = charset;
		this.length = length;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
	}

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public static ColumnInfo copy(ColumnInfo c) {
		return new ColumnInfo(c.label, c.table, c.orgTable, c.name, c.orgName, c.charset, c.length, c.type, c.flags, c.decimals);
	}

	/** A copy under another result name (label) and name. */
	public static ColumnInfo withAlias(ColumnInfo c, String label, String name) {
		ColumnInfo a = copy(c);
		a.label = label;
		a.name = name;
		return a;
	}
}
