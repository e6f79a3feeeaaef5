package GarnoRio;

import java.sql.SQLException;

/** The driver's JDBC error. */
public class SqlException extends SQLException {
	public SqlException(String message) {
		super(message);
	}

	public SqlException(Exception cause) {
		super(CryptoException2.describe(cause), cause);
	}
}
