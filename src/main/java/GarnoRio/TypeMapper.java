package GarnoRio;

/** The column type names of a database (by its driver and connection string) for script data types. */
public class TypeMapper {
	private final SqlDialect dialect;

	public TypeMapper(String driver, String connectionString) {
		dialect = SqlDialect.forType(CacheDbUtil.typeOf(connectionString), connectionString);
	}

	public String toSqlType(String dataType, int size) {
		return dialect.getTypeName(dataType, size);
	}
}
