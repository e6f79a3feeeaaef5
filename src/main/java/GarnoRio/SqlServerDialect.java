package GarnoRio;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

/** Represents the Microsoft SQL Server SQL dialect. **/
class SqlServerDialect extends SqlDialect {
  private static final SimpleDateFormat dateFormat = 
      new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  public static Timestamp MAX_TIMESTAMP;
  public static Timestamp MIN_TIMESTAMP;

  static {
    try {
      MAX_TIMESTAMP = new Timestamp(dateFormat.parse("9999/12/31 23:59:59").getTime());
      MIN_TIMESTAMP = new Timestamp(dateFormat.parse("1753/1/1 00:00:00").getTime());
    } catch (Exception e) {
    }
  }

  public static final String DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

  /**
   * Default constructor.
   */
  public SqlServerDialect() {
  }

  /**
   * Gets the data type used for datetime values.
   * @return The DateTime data type.
   */
  @Override
  public String getDateTimeType() {
    return "datetime";
  }

  /** Gets the data type used for real number values.
   * @return The real number data type.
   */
  @Override
  public String getFloatType() {
    return "float";
  }

  @Override
  public String getBigIntType() {
    return "bigint";
  }

  @Override
  protected int getMaxPrecision() {
    return 38;
  }

  @Override
  public String getTimeType() {
    return "time";
  }

  @Override
  public String getIntType() {
    return "int";
  }

  /** Gets the data type used for a small integer value.
   * @return The tinyint data type.
   */
  @Override
  public String getTinyIntType() {
    return "tinyint";
  }

  /** Gets the data type used for a boolean value.
   * @return The boolean data type.
   */
  @Override
  public String getBitType() {
    return "bit";
  }

  /** Gets the data type used for a string.
   * @param len The length of the string.
   * @return The nvarchar data type.
   */
  @Override
  public String getVarcharType(int len) {
    if (len > 4000) return "nvarchar(max)";
    return "nvarchar(" + len + ")";
  }

  /**
   * Returns the 'auto increment' fragment of a statement.
   * 
   * @return The auto incremental column data type.
   */
  @Override
  public String getAutoIncrementClause() {
    return " INT IDENTITY(1,1) Primary Key ";
  }

  /**
   * Gets the driver used for the dialect.
   * @return The string name of the dialect driver.
   */
  @Override
  public String getDriverClassName() {
    return DRIVER_CLASS;
  }

  /**
   * Gets a flag indicating if the dialect supports boolean literals.
   * @return True if a boolean literal is supported.
   */
  @Override
  public boolean supportsBooleanLiteral() {
    return false;
  }

  /** Gets a flag indicating if the dialect supports an identity field. **/
  @Override
  public boolean supportsIdentity() {
    return true;
  }

  @Override
  public boolean supportsLimit() {
    return false;
  }

  /**
   * Gets the default quote format for the dialect.
   * @return The string used for quoting identifiers.
   */
  @Override
  public String getQuoteFormat() {
    return "[%s]";
  }

  @Override
  protected SqlDialect newInstance() {
    return new SqlServerDialect();
  }

  /**
   * Checks DATE and TIMESTAMP values against the range SQL Server's
   * datetime type can hold. Out of range values give null when the
   * dialect is lenient and an exception otherwise.
   */
  @Override
  public Object convertValue(Object value, int jdbcType) throws SQLException {
    if (value instanceof Timestamp) {
      switch (jdbcType) {
     case java.sql.Types.DATE:
     case java.sql.Types.TIMESTAMP:
        Timestamp timestamp = (Timestamp) value;
        if (timestamp.after(MAX_TIMESTAMP) || timestamp.before(MIN_TIMESTAMP)) {
          if (isLenient()) {
            return null;
          }

          throw new SqlException(ErrorFactory.format("Value [{0}] does not fall within the expected range,", new Object[]{"value.ToString()"}));
        }
      }
    }

    return value;
  }

  @Override
  public String getRenameSql(String oldName, String newName) {
    StringBuilder buffer = new StringBuilder();
    buffer.append("sp_rename ");
    buffer.append(getNameFormatter().format(oldName));
    buffer.append(",");
    buffer.append(getNameFormatter().format(newName));
    return buffer.toString();
  }
  
  @Override
  public String getPagedSql(ParsedQuery command) throws Exception {
    return buildTopPagedSql(command, getNameFormatter());
  }
  
  static String buildTopPagedSql(ParsedQuery command, FormatOptions f) throws Exception {
    SelectStatement statement = command.asSelect();
    if (statement == null || statement.rowLimit <= 0 || statement.rowOffset <= 0) {
      return command.toSqlWith(f);
    }
    
    if (command.asSelect().orderByItems.size() <= 0) {
      throw ProviderException.of(403);
    }
    
    Assignment orderItem = statement.orderByItems.get(0);
    String colName = f.format(orderItem.name);
    int sortDir = (orderItem.direction == Direction.Asc) ? 1 : 0;

    // 1. widen the inner query so it also covers the skipped rows.
    int offset = statement.rowOffset;
    int limit = statement.rowLimit;
    statement.rowLimit += offset;

    String sql = "SELECT TOP " + limit + " * FROM " 
        + "(SELECT TOP " + limit + " * FROM (" 
        + command.toSqlWith(f) + ") M " 
        + "ORDER BY " + colName + (sortDir == 1 ? " DESC " : " ASC ") + ") N "
        + "ORDER BY " + colName + (sortDir == 1 ? " ASC " : " DESC ");

    // 2. set the limit back to its original value.
    statement.rowLimit = limit;
    
    return sql;
  }
}
