package GarnoRio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The java.sql.Driver work: a URL jdbc:freshbooks:Name=Value;... (the Properties first, the URL's settings over them)
 * gives an initialized internal connection, handed out as the JDBC connection JdbcObjectFactory makes.
 */
public class FreshBooksDriverCore implements Driver {
	public static final String URL_PREFIX = "jdbc:freshbooks:";

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
	}

	/** The settings of a URL and Properties, by name as written. */
	private static List<String[]> settings(String url, Properties info) throws SQLException {
		List<String[]> list = new ArrayList<String[]>();
		if (info != null) {
			for (Enumeration<?> e = info.propertyNames(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				list.add(new String[] { name, info.getProperty(name) });
			}
		}
		try {
			ConnectionStringParser parser = new ConnectionStringParser(url.substring(URL_PREFIX.length()));
			ConfigEntry entry;
			while ((entry = parser.nextEntry()) != null) {
				list.add(new String[] { entry.key, entry.value == null ? "" : entry.value });
			}
		} catch (Exception e) {
			throw e instanceof SQLException ? (SQLException) e : new SqlException(e);
		}
		return list;
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		FreshBooksConnection connection = new FreshBooksConnection();
		try {
			for (String[] setting : settings(url, info)) {
				connection.setProperty(setting[0], setting[1]);
			}
			connection.initialize();
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException(e);
		}
		return JdbcObjectFactory.createConnection(connection);
	}

	/** The documented connection properties (ProviderMetadata), with the values the URL and Properties give. */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		List<String[]> given = acceptsURL(url) ? settings(url, info) : new ArrayList<String[]>();
		List<DriverPropertyInfo> list = new ArrayList<DriverPropertyInfo>();
		ResultSet rs = ProviderMetadata.getConnectionProperties();
		while (rs != null && rs.next()) {
			String name = rs.getString("NAME").replace(" ", "");
			String value = rs.getString("DEFAULT");
			for (String[] setting : given) {
				if (setting[0].replace(" ", "").equalsIgnoreCase(name)) {
					value = setting[1];
				}
			}
			DriverPropertyInfo p = new DriverPropertyInfo(name, value);
			p.description = rs.getString("DESCRIPTION");
			String values = rs.getString("VALUES");
			if (values != null && values.length() > 0) {
				p.choices = StringUtil.split(values, true, ',');
			}
			list.add(p);
		}
		return list.toArray(new DriverPropertyInfo[list.size()]);
	}

	public int getMajorVersion() {
		return 15;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException(ErrorFactory.localize("Feature is not supported."));
	}
}
