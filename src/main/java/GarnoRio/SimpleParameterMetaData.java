/*
 * Answers JDBC parameter metadata with one description for every index: a non-nullable, unsigned
 * VARCHAR input mapped to java.lang.String, with zero precision and scale. Only the count varies.
 * The index argument is never checked, so any value, including out-of-range ones, gets the same
 * answer.
 */
package GarnoRio;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

class SimpleParameterMetaData implements ParameterMetaData {

  private int parameterCount;
  
  public SimpleParameterMetaData(int parameterCount) {
    this.parameterCount = parameterCount;
  }
  
  public int getParameterCount() throws SQLException {
    return parameterCount;
  }

  public int isNullable(int parameterIndex) throws SQLException {
    return ParameterMetaData.parameterNoNulls;
  }

  public boolean isSigned(int parameterIndex) throws SQLException {
    return false;
  }

  public int getPrecision(int parameterIndex) throws SQLException {
    return 0;
  }

  public int getScale(int parameterIndex) throws SQLException {
    return 0;
  }

  public int getParameterType(int parameterIndex) throws SQLException {
    return Types.VARCHAR;
  }

  public String getParameterTypeName(int parameterIndex) throws SQLException {
    return "VARCHAR";
  }

  public String getParameterClassName(int parameterIndex) throws SQLException {
    return "java.lang.String";
  }

  public int getParameterMode(int parameterIndex) throws SQLException {
    return ParameterMetaData.parameterModeIn;
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  /**
   * Only this object itself can be unwrapped; any other interface raises SqlException with a
   * message naming it.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SqlException(ErrorFactory.localize("The parameter metadata does not wrap {0}.", new Object[] { iface.getName() }));
  }
}
