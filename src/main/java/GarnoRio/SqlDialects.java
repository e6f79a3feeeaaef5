package GarnoRio;

/** The dialects the _query item renders with: the temp database's (Derby) and SQL Server's. */
public class SqlDialects {
	public static final SqlDialect tempDb = SqlDialect.forType(DatabaseType.Derby, "jdbc:derby:");
	public static final SqlDialect sqlServer = new SqlServerDialect();
}
