/*
 * Describes the provider's connection properties as an in-memory result set, and answers lookups
 * against fixed keyword and operator sets. getConnectionProperties declares six text columns,
 * lists every property as consecutive strings in column order, turns the flat list into rows
 * through JdbcObjectFactory, and sorts the rows by category and then by name. isKeyword and
 * getOperators each build their table on the first call and keep it in a static field that every
 * later call shares.
 */
package GarnoRio;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

class ProviderMetadata {

	/**
	 * Returns a ResultSet describing the supported connection properties.
	 */
	public static ResultSet getConnectionProperties() {
		// The column order sets how the flat list below is laid out: name, description, type,
		// allowed values, default, category.
		ColumnDescriptor[] columns = new ColumnDescriptor[6];
		columns[0] = new ColumnDescriptor("NAME", 255, Types.VARCHAR);
		columns[1] = new ColumnDescriptor("DESCRIPTION", 2000, Types.VARCHAR);
		columns[2] = new ColumnDescriptor("TYPE", 255, Types.VARCHAR);
		columns[3] = new ColumnDescriptor("VALUES", 2000, Types.VARCHAR);
		columns[4] = new ColumnDescriptor("DEFAULT", 2000, Types.VARCHAR);
		columns[5] = new ColumnDescriptor("Category", 255, Types.VARCHAR);

		// Each property contributes exactly six strings in column order, so the list holds 38
		// properties in 228 strings. An empty string means the field has no value, such as no
		// fixed value list, no default or no category. A new property needs all six entries in
		// this order, empty ones included, to stay aligned with the columns.
		List parameters = new ArrayList();
		parameters.add("Auto Cache");
		parameters.add("The AutoCache property controls automatic caching of data.");
		parameters.add("Boolean");
		parameters.add("");
		parameters.add("false");
		parameters.add("Caching");
		parameters.add("Cache Connection");
		parameters.add("The connection string for the cache database.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Caching");
		parameters.add("Cache Driver");
		parameters.add("The database driver to be used to cache data.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Caching");
		parameters.add("Cache Location");
		parameters.add("Specifies the path to the cache when caching to a file.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Caching");
		parameters.add("Cache Metadata");
		parameters.add("Whether or not to cache the table metadata. The cache will be stored in memory unless CacheConnection or CacheLocation are set.");
		parameters.add("Boolean");
		parameters.add("");
		parameters.add("false");
		parameters.add("Caching");
		parameters.add("Company Name");
		parameters.add("The company name used to access FreshBooks.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Authentication");
		parameters.add("Firewall Password");
		parameters.add("A password, if authentication is required to connect through a firewall.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Firewall");
		parameters.add("Firewall Port");
		parameters.add("The TCP port for the firewall FirewallServer -- see the description of the FirewallServer option for details.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Firewall");
		parameters.add("Firewall Server");
		parameters.add("Specify a firewall name or IP address to authenticate requested connections, if necessary.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Firewall");
		// A property with fixed choices keeps them in the values column as one comma-separated
		// string. Here the default, NONE, is one of those choices.
		parameters.add("Firewall Type");
		parameters.add("The type of firewall to connect through.");
		parameters.add("String");
		parameters.add("NONE,TUNNEL,SOCKS4,SOCKS5");
		parameters.add("NONE");
		parameters.add("Firewall");
		parameters.add("Firewall User");
		parameters.add("The user name to authenticate with the firewall.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Firewall");
		parameters.add("Initiate OAuth");
		parameters.add("Set this property to initiate the process to obtain or refresh the OAuth access token when you connect.");
		parameters.add("String");
		parameters.add("OFF,GETANDREFRESH,REFRESH");
		parameters.add("OFF");
		parameters.add("OAuth");
		parameters.add("Location");
		parameters.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Schema");
		parameters.add("Logfile");
		parameters.add("A path to the log file.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Logging");
		parameters.add("Max Log File Size");
		parameters.add("A string specifying the maximum size in bytes for a log file (ex: 10MB).  When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Logging");
		parameters.add("OAuth Access Token");
		parameters.add("The OAuth access token of the authenticated account.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("OAuth");
		parameters.add("OAuth Access Token Secret");
		parameters.add("The OAuth access token secret of the authenticated account.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("OAuth");
		parameters.add("OAuth Client Id");
		parameters.add("The client Id assigned when you register your application with an OAuth authorization server.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("OAuth");
		parameters.add("OAuth Client Secret");
		parameters.add("The client secret assigned when you register your application with an OAuth authorization server.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("OAuth");
		parameters.add("OAuth Settings Location");
		parameters.add("The location of the settings file where OAuth values are saved when InitiateOAuth is set to GETANDREFRESH or REFRESH.");
		parameters.add("String");
		parameters.add("");
		// The doubled backslashes are Java escapes, so the stored default holds single backslashes
		// after the %APPDATA% placeholder.
		parameters.add("%APPDATA%\\ExampleVendor\\FreshBooks Data Provider\\OAuthSettings.txt");
		parameters.add("OAuth");
		parameters.add("Offline");
		parameters.add("Use offline mode to get the data from the cache instead of the live source.");
		parameters.add("Boolean");
		parameters.add("");
		parameters.add("false");
		parameters.add("Caching");
		// Other has an empty category, as do Pseudo Columns, Readonly, RTK, SSL Cert and Timeout.
		// The empty string sorts before any non-empty category, so these six rows come first.
		parameters.add("Other");
		parameters.add("The other parameters necessary to connect to a data source, such as username and password, when applicable.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("");
		// The values column lists the choices but the default column stays empty; the default
		// appears only inside the description text.
		parameters.add("Proxy Auth Scheme");
		parameters.add("The proxy server authorization scheme (default: BASIC).");
		parameters.add("String");
		parameters.add("BASIC,DIGEST,NONE,NEGOTIATE,NTLM,PROPRIETARY");
		parameters.add("");
		parameters.add("Proxy");
		parameters.add("Proxy Auto Detect");
		parameters.add("This indicates whether to use the default system proxy settings or not. Set ProxyAutoDetect to FALSE to use custom proxy settings. This  takes precedence over other proxy settings.");
		parameters.add("Boolean");
		parameters.add("");
		parameters.add("True");
		parameters.add("Proxy");
		parameters.add("Proxy Password");
		parameters.add("A password, if authenticating with a proxy server.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Proxy");
		parameters.add("Proxy Port");
		parameters.add("The TCP port for the proxy ProxyServer (default: 80).");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Proxy");
		parameters.add("Proxy Server");
		parameters.add("If a proxy server is given, then the HTTP request is sent to the proxy instead of the specified server.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Proxy");
		parameters.add("Proxy SSL Type");
		parameters.add("The SSL type to use when connecting to the proxy server (default: AUTO).");
		parameters.add("String");
		parameters.add("AUTO,ALWAYS,NEVER,TUNNEL");
		parameters.add("");
		parameters.add("Proxy");
		parameters.add("Proxy User");
		parameters.add("A user name, if authentication is to be used for the proxy.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Proxy");
		parameters.add("Pseudo Columns");
		parameters.add("Indicates whether or not to include pseudo columns as columns to the table.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("Query Cache");
		parameters.add("The time duration, in seconds, for which the in-memory cached data is reused.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Caching");
		parameters.add("Readonly");
		parameters.add("You can use this property to enforce read-only access to FreshBooks from the provider.");
		parameters.add("Boolean");
		parameters.add("");
		parameters.add("false");
		parameters.add("");
		parameters.add("RTK");
		parameters.add("The runtime key used for licensing.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("SSL Cert");
		parameters.add("The certificate to be accepted from the server when connecting using SSL.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("");
		parameters.add("Tables");
		parameters.add("Comma-separated list of tables to be listed. For example: Tables=TableA,TableB,TableC.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Schema");
		parameters.add("Timeout");
		parameters.add("The value in seconds until the timeout error is thrown, canceling the operation.");
		parameters.add("String");
		parameters.add("");
		parameters.add("60");
		parameters.add("");
		parameters.add("Token");
		parameters.add("The Token sent to FreshBooks for authentication.");
		parameters.add("String");
		parameters.add("");
		parameters.add("");
		parameters.add("Authentication");
		parameters.add("Verbosity");
		parameters.add("The verbosity level that determines the amount of detail included in the log file.");
		parameters.add("String");
		parameters.add("");
		parameters.add("1");
		parameters.add("Logging");
		MemoryResultSet result = null;
		try {
			// The flat list is copied to an array in insertion order. If the conversion throws,
			// the method returns at once with result still null, and the sort is skipped.
			result = JdbcObjectFactory.createGeneralDescriptionFromNames((String[])parameters.toArray(new String[parameters.size()]), columns,null);
		} catch(Exception e) {
			return result;
		}

		// Sorts the rows in place by Category and then by Name, using case-sensitive
		// String.compareTo. The categories come out in this order: empty, Authentication, Caching,
		// Firewall, Logging, OAuth, Proxy, Schema. Inside Proxy, "Proxy SSL Type" sorts before
		// "Proxy Server" because 'S' orders before 'e'. Collections.sort is stable, so rows that
		// compare as equal keep their list order.
		Collections.sort(
			result.rows,
			new Comparator<ExecutionContext>()
			{
				public int compare(ExecutionContext o1, ExecutionContext o2)
				{
					int cat = 0;
					try
					{
						cat = o1.getValue("Category").compareTo(o2.getValue("Category"));
						if (cat == 0)
						{
							return o1.getValue("Name").compareTo(o2.getValue("Name"));
						}
						else
						{
							return cat;
						}
					}
					catch (FunctionException e)
					{
						// rows whose values cannot be read compare as equal
					}
					return 0;
				}
			}
		);

		return result;
	}

	/**
	 * Both tables start null and are filled on first use; nothing resets them afterwards.
	 */
	private static String[] OPERATORS;
	private static Hashtable<String, Boolean> KEYWORDS;

	/**
	 * The argument is lowercased before the lookup, so matching ignores case: "LIMIT" counts as a
	 * keyword. Only the presence of a key is checked, and the stored Boolean values are never
	 * read. A null value throws NullPointerException from toLowerCase.
	 */
	public static boolean isKeyword(String value) {
		if (KEYWORDS == null) {
		    KEYWORDS = new Hashtable<String, Boolean>();

		    KEYWORDS.put("oauth", true);
		    KEYWORDS.put("transactions", true);
		    KEYWORDS.put("assignedid", true);
		    KEYWORDS.put("limit", true);
		}
		return KEYWORDS.containsKey(value.toLowerCase());
	}

	/**
	 * Every call returns the same array instance, so a caller that writes into it changes what
	 * later callers receive. Entries keep insertion order, with ">" and "<" ahead of ">=" and
	 * "<=".
	 */
	public static String[] getOperators() {
		if (OPERATORS == null) {
			List<String> operators = new ArrayList<String>();
			operators.add("=");
			operators.add(">");
			operators.add("<");
			operators.add(">=");
			operators.add("<=");
			operators.add("AND");

			OPERATORS = operators.toArray(new String[0]);
		}
		return OPERATORS;
	}
}
