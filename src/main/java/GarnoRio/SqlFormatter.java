package GarnoRio;

/** Writes statements for the local SQLite database of the enhanced-SQL path ([name] quoting, which SQLite does not take for a string as it does "name", LIMIT/OFFSET). */
public class SqlFormatter {
	public static final SqlFormatter INSTANCE = new SqlFormatter();
	private final FormatOptions options = new FormatOptions("[%s]", "@", true, false, true, true, true);

	public FormatOptions getSqlOptions() {
		return options;
	}

	public String translate(ParsedQuery query, boolean normalize) {
		return query.toSqlWith(options);
	}
}
