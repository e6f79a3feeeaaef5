package GarnoRio;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** Statements on a CacheDbConnection: connect, table existence, drop, SELECT text and parameterized updates. */
public class CacheDbUtil {

	/** A connection to the cache database, which connects on first use. */
	public static CacheDbConnection connect(String driver, String url, CacheSettings settings) {
		return new CacheDbConnection(driver, url, typeOf(url), settings);
	}

	/** The database type a JDBC URL names (Generic for the embedded databases). */
	static DatabaseType typeOf(String url) {
		String u = url == null ? "" : url.toLowerCase();
		if (u.startsWith("jdbc:sqlserver:")) return DatabaseType.SQLServer;
		if (u.startsWith("jdbc:mysql:") || u.startsWith("jdbc:mariadb:")) return DatabaseType.MySQL;
		if (u.startsWith("jdbc:derby:")) return DatabaseType.Derby;
		if (u.startsWith("jdbc:postgresql:")) return DatabaseType.PostgreSQL;
		return DatabaseType.Generic;
	}

	public static boolean tableExists(CacheDbConnection db, String table) throws SQLException {
		DatabaseMetaData meta = db.ensureOpen().getMetaData();
		String stored = db.settings.storedName(table);
		ResultSet rs = meta.getTables(null, null, null, new String[] {"TABLE"});
		try {
			while (rs.next()) {
				if (stored.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
					return true;
				}
			}
			return false;
		} finally {
			rs.close();
		}
	}

	public static boolean dropTable(CacheDbConnection db, String table) throws SQLException {
		if (!tableExists(db, table)) {
			return false;
		}
		db.execute("DROP TABLE " + db.quoteIdentifier(table), true);
		return true;
	}

	public static void executeSql(CacheDbConnection db, String sql) throws SQLException {
		db.execute(sql, true);
	}

	public static int executeUpdate(CacheDbConnection db, String sql, Vector<String> values) throws SQLException {
		List<Object> list = new ArrayList<Object>(values);
		return db.execute(sql, list, true);
	}

	public static String buildSelect(CacheDbConnection db, String table, String where) {
		String sql = "SELECT * FROM " + db.quoteIdentifier(table);
		if (where != null && where.length() > 0) {
			sql += " WHERE " + where;
		}
		return sql;
	}
}
