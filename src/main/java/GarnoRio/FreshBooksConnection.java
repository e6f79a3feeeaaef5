/*
 * Serves data and schema metadata by running scripts (.rsd/.rsb files in the data folder or
 * scripts held in a schema registry), with all settings kept in one property table keyed by
 * lowercase names. initializeCore must run before script calls. It applies settings, sets up
 * logging and the ScriptRunner, opens the cache database, resolves catalog and schema, and
 * registers the connection. Table and column lookups check shared MetaDataCache entries keyed by
 * the cache connection string, then optional cache-database tables, then sys_* scripts run through
 * executeCall and executeCore. Replication callbacks write SQL statements to a temporary log that
 * is renamed on commit or deleted on rollback.
 */
package GarnoRio;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Most state belongs to one instance. metaDataCaches, lockMap and connectionCounter are static and
 * shared by every connection in the process, and the code here changes them only while holding
 * LOCK.
 */
public class FreshBooksConnection implements ReplicationListener, ScriptConnection, ResultMetadata {
	public static final String DERBY_DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";
	CacheDatabase primaryCache = null;
	CacheDatabase secondaryCache = null;
	CacheDatabase schemaCache = null;
	CacheDatabase tempCache = null;
	/**
	 * Created in initializeCore for every successful initialisation and closed in closeResources.
	 */
	CommandTarget queryProcessor = null;
	/**
	 * Open only between fireBeginChangeSet and fireEndChangeSet; the insert, delete and info
	 * callbacks write nothing while it is null.
	 */
	java.io.BufferedWriter replicationWriter = null;
	/**
	 * Set only when the QueryProcessor setting is non-empty; while it is set, testConnection
	 * returns without running any script.
	 */
	CacheDatabase queryEngine = null;
	/**
	 * Shared result cache obtained by cacheConnectionString, present only while queryCacheSeconds
	 * is above zero.
	 */
	QueryCache queryResultCache = null;
	/**
	 * Static guard for the shared maps and counter. queryTables also holds it for its whole run,
	 * so table-schema queries from all connections in the process run one at a time.
	 */
	private static final Object LOCK = new Object();
	/**
	 * One lock object per uppercase table name, used by queryColumnSchema so column lookups for
	 * different tables can run in parallel; no code in this class removes entries.
	 */
	private static java.util.Hashtable<String, Object> lockMap = new java.util.Hashtable<String, Object>();
	/**
	 * Property keys are stored lowercase because putProperty lowercases names and strips their
	 * whitespace, so "Cache Metadata" and "cachemetadata" reach the same entry.
	 */
	public static final String FEED = "feed";
	public static final String RSB_FOLDER = "rsbfolder";
	public static final String RSB_SCRIPT = "rsbscript";
	public static final String CACHE_PARTIAL = "cachepartial";
	public static final String CACHE_METADATA = "cachemetadata";
	public static final String ALLOW_CUSTOM_FUNCTIONS = "allowcustomfunctions";
	public static final String STORES_UPPERCASE_IDENTIFIERS = "storesuppercaseidentifiers";
	public static final String STORES_LOWERCASE_IDENTIFIERS = "storeslowercaseidentifiers";
	public static final String ENFORCE_PRIMARY_KEYS = "enforceprimarykeys";
	public static final String CACHE_AUTOCOMMIT = "cacheautocommit";
	public static final String CACHE_TRANSACTION_SIZE = "cachetransactionsize";
	public static final String CACHE_COMMAND_TIMEOUT = "cachecommandtimeout";
	public static final String REPLACE_INVALID_DATES_WITH_NULL = "replaceinvaliddateswithnull";
	public static final String ENABLE_MULTIPLE_SYNCS = "enablemultiplesyncs";
	public static final String SUPPORT_ENHANCED_SQL = "supportenhancedsql";
	public static final String PRELOAD_DATA_LOCATION = "preloaddatalocation";
	public static final String REPLICATION_LOG_FOLDER = "replicationlogfolder";
	public static final String DEFAULT_COLUMN_SIZE = "defaultcolumnsize";
	public static final String REPORT_INVALID_TYPE_AS_NULL = "reportinvalidtypeasnull";
	public static final String CATALOG = "catalog";
	public static final String SCHEMA = "schema";
	public static final String PROFILE = "profile";
	public static final String ALLOW_READONLY_COLUMNS_IN_UPDATE = "allowreadonlycolumnsinupdate";
	public static final String APPLICATION_SETTINGS = "applicationsettings";
	public static final String PROFILE_SETTINGS = "profilesettings";
	public static final String MAX_LOG_FILE_SIZE = "maxlogfilesize";
	public static final String USER_CONNECTION = "_userconnection";
	public static final String DEFAULT_CATALOG = "Acme";
	public static final String CLIENT_CULTURE = "ClientCulture";
	public static final String CULTURE = "culture";
	public static final int MODE_GET = 0;
	public static final int MODE_POST = 1;
	public static final int MODE_MERGE = 2;
	public static final int MODE_DELETE = 3;
	public static final int MODE_GET_DELETED = 4;
	/**
	 * logPage adds a "Schema Only" note to the query summary when its mode argument equals
	 * RESULT_MODE_SCHEMA_ONLY.
	 */
	public static final int RESULT_MODE_DEFAULT = 0;
	public static final int RESULT_MODE_SCHEMA_ONLY = 2;
	/**
	 * setIsolationLevel maps UNSPECIFIED and REPEATABLE_READ to the same script value and rejects
	 * CHAOS, SNAPSHOT and any other value.
	 */
	public static final int ISOLATION_UNSPECIFIED = -1;
	public static final int ISOLATION_CHAOS = 0x10;
	public static final int ISOLATION_READ_UNCOMMITTED = 0x100;
	public static final int ISOLATION_READ_COMMITTED = 0x1000;
	public static final int ISOLATION_REPEATABLE_READ = 0x10000;
	public static final int ISOLATION_SERIALIZABLE = 0x100000;
	public static final int ISOLATION_SNAPSHOT = 0x1000000;
	/**
	 * Two hours. This is the maximum age for the per-instance metaDataCache, and queryColumnSchema
	 * passes it to expireCaches for the shared caches.
	 */
	public static final int DEFAULT_CACHE_SECONDS = 7200;
	/**
	 * getColumnsByMode maps 0 to the ADO.NET schema type and 1 to the sys-script type; any other
	 * value, including SCHEMA_DATA, falls back to the ADO.NET type.
	 */
	public static final int SCHEMA_ADO_NET = 0;
	public static final int SCHEMA_SYS_SCRIPT = 1;
	public static final int SCHEMA_DATA = 2;
	public static final int DEFAULT_QUERY_MODE = 2;
	/**
	 * nextConnectionId hands out the current value and then increments it, so the first connection
	 * gets "1".
	 */
	private static long connectionCounter = 1;
	/**
	 * Subfolder name that resolveCacheFile appends to the folder of the location.
	 */
	private String cacheFolderName = "cache";
	/**
	 * Pending paging state, replaced by saveNextPage when the last row carries a new rows@next
	 * token and cleared when paging ends.
	 */
	NextPageState nextPage = null;
	private SchemaQueryFactory metadataFactory = null;
	ScriptRunner scriptRunner;
	private boolean isOpen = false;
	private int queryCacheSize = 0;
	private boolean flatResults = false;
	/**
	 * Set when getCacheConnectionString had to compute the cache location itself instead of
	 * reading the cachelocation property.
	 */
	private boolean defaultCacheLocation = false;
	private ResultRow lastRow = null;
	/**
	 * Connection string built only from cache-key properties. It keys the shared metadata caches
	 * and the QueryCache. It stays empty until initializeCore builds it, and after that each
	 * putProperty call rebuilds it.
	 */
	private String cacheConnectionString = "";
	private PreparedQuery statement = null;
	/**
	 * Keys written through putProperty are lowercase with whitespace removed; setCacheLocation and
	 * addDynamicProperties write directly and skip that normalisation.
	 */
	private java.util.Hashtable<String, String> properties = new java.util.Hashtable<String, String>();
	private List<ResultRow> lastResults = null;
	/**
	 * Shared per cache connection string (lowercased), so connections with the same cache-key
	 * properties reuse each other's table and column metadata.
	 */
	static Hashtable<String, MetaDataCache> metaDataCaches = new Hashtable<String, MetaDataCache>();
	/**
	 * Per-instance cache used in place of the shared one when schemaCacheDuration is 0; entries
	 * older than DEFAULT_CACHE_SECONDS expire.
	 */
	MetaDataCache metaDataCache = new MetaDataCache();
	public String lastResultsKey = null;
	private ResultSet resultSet = null;
	private ResultSet keyResultSet = null;
	private int rowIndex = -1;
	/**
	 * Per-command state. executeCore offers it to scripts as a value provider and lets it adjust
	 * call parameters; fetchNext replaces it with the state saved in the page.
	 */
	public CacheCommandState cacheState;
	public SessionCallback sessionCallback;
	public AuditCallback auditCallback;
	public static String CONNECTION_OBJECT = "connectionobject";
	public static String CONNECTION_UID = "connectionuid";
	public String connectionUid;
	String alternateName;
	String schemaHint;
	/**
	 * Row threshold, separate from the "timeout" property. When it is not -1 and a table-data call
	 * returns more rows than this, executeCore sets hasMoreRows.
	 */
	public int timeout = -1;
	public boolean hasMoreRows = false;
	public long queryStartTime;
	public long pageStartTime;
	public long rowsReturned = 0;
	public int queryMode = 2;
	/**
	 * Timestamp-based file name shared by fireBeginChangeSet and fireEndChangeSet, so both refer
	 * to the same .log.tmp file.
	 */
	private String changeSetId = "";
	private String changeSetName = null;
	/**
	 * Lowercase type names from the ignoretypes property, parsed on first use; null means not yet
	 * parsed.
	 */
	private ArrayList<String> ignoredTypes = null;
	/**
	 * -1 means the maxprecision property has not been read yet; 0 means no cap is set.
	 */
	private int maxPrecision = -1;
	private String defaultCatalog = null;
	/**
	 * Cached on first read, so later changes to the _userconnection property do not change the id
	 * that log lines show.
	 */
	private String userConnectionId = null;
	private String edition = null;
	/**
	 * Function-valued select columns collected by collectFunctions, keyed by the uppercase alias
	 * or name; this is unrelated to script call parameters.
	 */
	private Hashtable<String, FunctionCall> parameters = new Hashtable<String, FunctionCall>();
	private Hashtable<String, Token> constants = new Hashtable<String, Token>();
	/**
	 * Created lazily from the schema name and reset by release, so a schema change only takes
	 * effect after release.
	 */
	private ScriptRegistry schemaStore;
	/**
	 * Built by initIdentity; it resolves SCOPE_IDENTITY and is used to bind and evaluate WHERE
	 * clauses.
	 */
	FunctionResolver identityHandler = null;
	ValueMode emptyValueMode = ValueMode.DEFAULT_EMPTY;
	ValueMode nullValueMode = ValueMode.DEFAULT_NULL;
	/**
	 * Random key under which ConnectionRegistry holds this connection between initializeCore and
	 * release.
	 */
	String instanceId = java.util.UUID.randomUUID().toString();
	OAuthManager oauthHandler = null;
	/**
	 * Key of the LogFile acquired in initLogSink; logMessage writes to the file only while this is
	 * set.
	 */
	private String logSinkId = null;
	/**
	 * -1 until initializeCore reads the querycache property; a value above zero enables
	 * queryResultCache.
	 */
	int queryCacheSeconds = -1;
	/**
	 * Maximum age in seconds for shared metadata cache entries. 0 switches lookups to the
	 * per-instance cache with its fixed two-hour limit.
	 */
	int schemaCacheDuration = 3600;
	/**
	 * Set only by connectWithSettings.
	 */
	boolean isEmbedded = false;
	private static Hashtable<String, Class> driverClasses = null;

	private LogListener logger = null;
	private LogSink logSink = null;
	/**
	 * Digits used by toHexLiteral to write one byte as two uppercase hex characters.
	 */
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	/**
	 * Reads the "timeout" property and returns 15 when parsing throws, for example when the value
	 * is missing or not numeric.
	 */
	public int getTimeout() {
		int interval = 15;
		try {
			String timeString = getProperty("timeout");
			interval = BooleanUtil.parseInt(timeString);
		} catch (Exception e) {
			// keep the default
		}
		return interval;
	}

	/**
	 * The id was stored as a property by the constructor, so the first read finds it.
	 */
	private String getUserConnectionId() {
		if (userConnectionId == null) {
			userConnectionId = getProperty(USER_CONNECTION);
		}
		return userConnectionId;
	}

	public boolean isUpperCaseIdentifiers() {
		return getBooleanProperty("UpperCaseIdentifiers", false);
	}

	/**
	 * Decides whether a property takes part in the cache connection string. With a
	 * CacheKeyProperties setting, the test is a substring search, so a name counts when its
	 * lowercase form occurs anywhere in that text. Without the setting, every property except
	 * schemacacheduration and other counts.
	 */
	private boolean isCacheKeyProperty(String property) {
		boolean result = false;
		String cacheProperties = ConfigRegistry.settings.getString("CacheKeyProperties");
		if (!StringUtil.isEmpty(cacheProperties)) {
			if (cacheProperties.indexOf(property.toLowerCase()) != -1) {
				result = true;
			}
		} else {
			if (property.toLowerCase().equals("schemacacheduration")
					|| property.toLowerCase().equals("other")) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Callers pass the column size as precision. The method returns null unless both values are
	 * present and the type is decimal, double or float. Otherwise it caps scale below precision:
	 * precision 10 with scale 12 gives "9", and scale 2 stays "2".
	 */
	private String resolveScale(String precision, String scale, String type) throws FunctionException {
		if (scale == null || scale.equals("") || precision == null || precision.equals("")) {
			return null;
		}
		String lowerType = type.toLowerCase();
		if (!lowerType.equals("decimal") && !lowerType.equals("double") && !lowerType.equals("float")) {
			return null;
		}
		try {
			int s = BooleanUtil.parseInt(scale);
			int p = BooleanUtil.parseInt(precision);
			// A scale larger than the precision cannot be represented, so it becomes precision
			// minus one.
			if (s > p) {
				return p - 1 + "";
			} else {
				return scale + "";
			}
		} catch (Exception e) {
			throw ErrorFactory.create("InvalidConnectionProperty",
					"Invalid schema configuration: The scale and size (precision) must be numeric.", new Object[0]);
		}
	}

	/**
	 * Strings without a positive size get getDefaultColumnSize, which is 2000 unless configured;
	 * an unparsable size is kept as given. When maxprecision is set, it then replaces the size of
	 * every decimal, double and float column. For example, maxprecision 18 turns a decimal of size
	 * 38 into "18".
	 */
	private String resolveColumnSize(String colSize, String type) throws FunctionException {
		String cs = colSize;
		try {
			// If the size is 0 or less, it means it's not set.
			int size = 0;
			if (colSize != null && colSize.length() > 0) {
				size = Integer.parseInt(cs);
			}

			// Strings without a size get the default column size.
			if (size <= 0 && type.equalsIgnoreCase("string")) {
				cs = getDefaultColumnSize() + "";
			}
		} catch (Exception ex) {
			// keep the old size.
		}

		// If a connection property is used to set the maximum value of float/double/decimal
		if (maxPrecision == -1) {
			// maxprecision is read once per connection and cached in maxPrecision.
			String max = getProperty("maxprecision");
			// Because the field is set to 0 before parsing, an invalid maxprecision raises the
			// error on the first call only; later calls see no cap.
			maxPrecision = 0;
			if (max != null && !max.equals("")) {
				try {
					maxPrecision = BooleanUtil.parseInt(max);
				} catch (Exception e) {
					throw ErrorFactory.create("InvalidConnectionProperty", "Incorrect value for the connection property Max Precision. It requires an integer. The following value was provided: {0}.", new Object[] {max});
				}
			}
		}
		// The cap applies to the three floating or decimal types only; integer and string sizes
		// are left unchanged.
		if (maxPrecision > 0) {
			String lowerType = type.toLowerCase();
			if (lowerType.equals("decimal") || lowerType.equals("double") || lowerType.equals("float")) {
				cs = maxPrecision + "";
			}
		}
		return cs;
	}

	/**
	 * Maps any data type listed in the comma-separated ignoretypes property to "string", comparing
	 * in lowercase. For example, with ignoretypes "datetime,blob", "DateTime" becomes "string".
	 * The list is parsed once and reused.
	 */
	private String mapIgnoredType(String type) throws FunctionException {
		String resultType = type;
		if (ignoredTypes == null) {
			ignoredTypes = new ArrayList<String>();
			String ignores = getProperty("ignoretypes");
			if (ignores != null && !ignores.equals("")) {
				ignores = ignores.toLowerCase();
				try {
					String[] its = StringUtil.split(ignores, ',');
					for (int i = 0; i < its.length; i++) {
						ignoredTypes.add(its[i]);
					}
				} catch (Exception e) {
					throw ErrorFactory.create("InvalidConnectionProperty",
							"Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].",
							new Object[] {ignores});
				}
			}
		}
		// The property text was lowercased before splitting, so the type is lowercased here to
		// match it.
		if (ignoredTypes.size() > 0 && ignoredTypes.contains(type.toLowerCase())) {
			resultType = "string";
		}
		return resultType;
	}

	/**
	 * Get-or-create under LOCK, keyed by the lowercased cache connection string, so two threads
	 * asking for the same key receive one shared cache.
	 */
	private static MetaDataCache getMetaDataCache(String connection) {
		MetaDataCache cache;
		synchronized (LOCK) {
			String key = connection.toLowerCase();
			if (metaDataCaches.containsKey(key)) {
				cache = metaDataCaches.get(key);
			} else {
				cache = new MetaDataCache();
				metaDataCaches.put(key, cache);
			}
		}
		return cache;
	}

	private void removeMetaDataCache(String connection) {
		synchronized (LOCK) {
			String key = connection.toLowerCase();
			metaDataCaches.remove(key);
		}
	}

	/**
	 * A positive seconds value expires entries older than that in every shared cache. The
	 * per-instance cache is expired at the two-hour limit on every call.
	 */
	private void expireCaches(int seconds) {
		synchronized (LOCK) {
			if (seconds > 0) {
				for (String key : metaDataCaches.keySet()) {
					(metaDataCaches.get(key)).expire(seconds);
				}
			}
			// 2 hour expired cached data
			metaDataCache.expire(DEFAULT_CACHE_SECONDS);
		}
	}

	/**
	 * Diagnostic text listing each shared cache key followed by that cache's own dump.
	 */
	static String dumpMetaDataCache() {
		StringBuffer sb = new StringBuffer();
		sb.append("[MetaData Cache Dump Begin], Total: " + metaDataCaches.keySet().size()).append("\n");
		for (String key : metaDataCaches.keySet()) {
			sb.append("\n").append("CONN [" + key + "]");
			sb.append((metaDataCaches.get(key)).dump());
		}
		sb.append("[MetaData Cache Dump End]");
		return sb.toString();
	}

	/**
	 * A non-zero seconds value reads the shared cache for this connection string with that maximum
	 * age; 0 reads the instance cache with the two-hour limit. Table names are uppercased, so
	 * lookups ignore case.
	 */
	private List<ResultRow> getCachedColumns(String connectionString, String table, int seconds) {
		List<ResultRow> results = null;
		if (seconds != 0) {
			results = getMetaDataCache(connectionString).getColumns(table.toUpperCase(), seconds);
		} else {
			results = metaDataCache.getColumns(table.toUpperCase(), DEFAULT_CACHE_SECONDS);
		}
		// Hits go through QueryBuilder.copyRows before they are returned, and each hit is logged
		// at verbosity 5.
		if (results != null) {
			results = QueryBuilder.copyRows(results);
			logMessage("Retrieved " + results.size() + " cached columns of the table " + table + ".", 5);
		}
		return results;
	}

	/**
	 * Only tables and views are cached; other object types always return null. Lookups use the
	 * uppercase name and pick the shared or instance cache the same way getCachedColumns does.
	 */
	private ResultRow getCachedTable(String connectionString, String table, SchemaObjectType type, int seconds) {
		ResultRow bmsResult = null;
		if (table != null && table.length() > 0) {
			if (type == SchemaObjectType.ST_TABLE) {
				if (seconds != 0) {
					bmsResult = getMetaDataCache(connectionString).getTable(table.toUpperCase(), seconds);
				} else {
					bmsResult = metaDataCache.getTable(table.toUpperCase(), DEFAULT_CACHE_SECONDS);
				}
			} else if (type == SchemaObjectType.ST_VIEW) {
				if (seconds != 0) {
					bmsResult = getMetaDataCache(connectionString).getView(table.toUpperCase(), seconds);
				} else {
					bmsResult = metaDataCache.getView(table.toUpperCase(), DEFAULT_CACHE_SECONDS);
				}
			}
			// The caller receives a new RowData around a copy of the cached node rather than the
			// cached row object itself.
			if (bmsResult != null) {
				RowData original = (RowData) bmsResult;
				bmsResult = new RowData(ResultNode.copy(original.getNode(), false));
			}
		}
		return bmsResult;
	}

	/**
	 * Always writes to the shared cache for this connection string, and also to the instance cache
	 * when seconds is 0. Null or empty column lists are not stored, so such tables are queried
	 * again next time.
	 */
	private void cacheColumns(String connectionString, String table, List<ResultRow> columns, int seconds) {
		if (columns != null && columns.size() != 0 && table != null && table.length() != 0) {
			getMetaDataCache(connectionString).putColumns(table.toUpperCase(), columns);
			if (seconds == 0) {
				metaDataCache.putColumns(table.toUpperCase(), columns);
			}
			logMessage("Caching " + columns.size() + " columns of the table " + table + ".", 5);
		}
	}

	/**
	 * Stores table and view rows under the uppercase name; rows of any other type are dropped.
	 */
	private void cacheTable(String connectionString, String table, ResultRow bmsResult, SchemaObjectType type, int seconds) {
		if (bmsResult != null && table.length() != 0) {
			MetaDataCache cache = getMetaDataCache(connectionString);
			if (type == SchemaObjectType.ST_TABLE) {
				cache.putTable(table.toUpperCase(), bmsResult);
				if (seconds == 0) {
					metaDataCache.putTable(table.toUpperCase(), bmsResult);
				}
			} else if (type == SchemaObjectType.ST_VIEW) {
				cache.putView(table.toUpperCase(), bmsResult);
				if (seconds == 0) {
					metaDataCache.putView(table.toUpperCase(), bmsResult);
				}
			}
		}
	}

	/**
	 * Backtick quoting is chosen only when both the open and close quote settings are a backtick;
	 * any other pair uses the default style.
	 */
	public FormatOptions getIdentifierQuoteStyle() {
		String openQuote = ConfigRegistry.settings.getString("IdentifierOpenQuote");
		String closeQuote = ConfigRegistry.settings.getString("IdentifierCloseQuote");
		FormatOptions o;
		if (StringUtil.equalsIgnoreCase("`", openQuote) && StringUtil.equalsIgnoreCase("`", closeQuote)) {
			o = FormatOptions.BACKTICK;
		} else {
			o = FormatOptions.DEFAULT;
		}
		return o;
	}

	public void setTimeout(int value) {
		putProperty("timeout", value + "");
	}

	/**
	 * Never returns null; an unset location becomes an empty string.
	 */
	public String getLocation() {
		String location = expandLocation(getProperty("location"));
		if (location == null) {
			location = "";
		}
		return location;
	}

	/**
	 * When the schema equals the built-in default schema name (ignoring case), scripts live
	 * directly in the location; otherwise they live in a subfolder named after the schema.
	 */
	public String getDataFolder() {
		String schema = getSchema();
		if (schema.equalsIgnoreCase("FreshBooks")) {
			return getLocation();
		} else {
			return StringUtil.combinePath(getLocation(), schema);
		}
	}

	public String getLogFile() {
		String log = expandLocation(getProperty("logfile"));
		if (log == null) {
			log = "";
		}
		return log;
	}

	public boolean isNormalizeSchema() throws FunctionException {
		boolean result = false;
		if (!StringUtil.isEmpty(getProperty("normalizeschema"))) {
			result = StringUtil.toBoolean(getProperty("normalizeschema"), false);
		}
		return result;
	}

	public String getPseudoColumns() {
		return getProperty("PseudoColumns");
	}

	public void setPseudoColumns(String pseudoColumns) {
		putProperty("PseudoColumns", pseudoColumns);
	}

	private String resolveLocationAlias(String location) {
		String loc = null;
		return loc;
	}

	/**
	 * Locations starting with "~" are passed to resolveLocationAlias; a null result leaves the
	 * value unchanged.
	 */
	private String expandLocation(String location) {
		String loc = location;
		if (location != null && location.length() > 0) {
			if (location.charAt(0) == '~') {
				String l = resolveLocationAlias(location);
				if (l != null) {
					loc = l;
				}
			}
		}
		return loc;
	}

	String getLocationPath() throws Exception {
		String location = getLocation();
		if (location != null) {
			return location;
		}
		try {
			File f = new File(".");
			return f.getCanonicalPath();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Resolution order: empty and absolute paths are returned as given; then an alias; then the
	 * path under the working directory, if it names an existing file (only when tryBase is true)
	 * or an existing folder; otherwise the path under the folder that holds this class's code. Any
	 * exception yields null.
	 */
	String resolvePath(String filePath, boolean tryBase) {
		String result = null;
		try {
			if (StringUtil.isEmpty(filePath)) {
				result = filePath;
			}
			else if (StringUtil.isAbsolutePath(filePath)) {
				// Absolute paths need no base folder.
				result = filePath;
			}
			else {
				String resolved = resolveLocationAlias(filePath);
				if (resolved != null) {
					result = resolved;
				} else {
					File f = new File(".");
					String cp = f.getCanonicalPath();

					String resolvedPath = StringUtil.combinePath(cp, filePath);
					// With tryBase, an existing file is accepted; without it, only an existing
					// folder qualifies.
					if (tryBase == true && StringUtil.fileExists(resolvedPath)) {
						result = resolvedPath;
					}
					else if (StringUtil.folderExists(resolvedPath)) {
						result = resolvedPath;
					}
					else {
						// Fall back to the folder that holds this class.
						String baseDir = "";
						try {
							// The code-source path is URL-encoded (for example %20 for spaces), so
							// it is decoded before the folder is cut out.
							String url = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
							String decodedPath = URLDecoder.decode(url, "UTF-8");
							// A code-source path such as "/C:/lib/app.jar" becomes
							// "C:/lib/app.jar", and the folder taken from it is "C:/lib".
							if (decodedPath.startsWith("\\") || decodedPath.startsWith("/")) {
								decodedPath = decodedPath.substring(1);
							}
							baseDir = decodedPath.substring(0, decodedPath.lastIndexOf('/'));
						} catch (Exception e) {
						}
						result = StringUtil.combinePath(baseDir, filePath);
					}
				}
			}
		} catch (Exception ex) {
			result = null;
		}
		return result;
	}

	/**
	 * Builds cache database options in three layers. Explicit identifier, transaction size and
	 * command timeout properties come first. The EnforcePrimaryKeys setting applies only when the
	 * property is unset. Flags listed in cacheoptions can only switch options on. Unparsable
	 * numbers become 0 and unparsable booleans become false.
	 */
	private CacheSettings buildCacheOptions() {
		CacheSettings settings = new CacheSettings();
		String uppercase = getStoreUppercase();
		if (uppercase != null && uppercase.length() > 0) {
			settings.setStoresUppercaseIdentifiers(parseBoolean(uppercase));
		}
		String lowercase = getStoreLowercase();
		if (lowercase != null && lowercase.length() > 0) {
			settings.setStoresLowercaseIdentifiers(parseBoolean(lowercase));
		}
		String size = getCacheTransactionSize();
		if (size != null && size.length() > 0) {
			settings.setTransactionSize(parseIntOr(size, 0));
		}
		String timeout = getCacheCommandTimeout();
		if (timeout != null && timeout.length() > 0) {
			settings.setCommandTimeout(parseIntOr(timeout, 0));
		}
		// The connection property wins over the global setting; the setting is read only when the
		// property is empty.
		String keys = getEnforcePrimaryKeys();
		if (keys != null && keys.length() > 0) {
			settings.setEnforcePrimaryKeys(parseBoolean(keys));
		} else {
			keys = ConfigRegistry.settings.getString("EnforcePrimaryKeys");
			if (keys != null && keys.length() > 0) {
				settings.setEnforcePrimaryKeys(parseBoolean(keys));
			}
		}
		// Whitespace is removed before splitting, so "AutoCommit, DropExisting" yields two flags;
		// unknown names are ignored.
		String cacheOptions = properties.get("cacheoptions");
		if (cacheOptions != null && cacheOptions.length() > 0) {
			String[] options = StringUtil.replaceAll(cacheOptions, "\\s+", "").split(",");
			for (String s : options) {
				if (s.equalsIgnoreCase("AutoCommit")) {
					settings.setAutoCommit(true);
				} else if (s.equalsIgnoreCase("AutoTruncateStrings")) {
					settings.setAutoTruncateStrings(true);
				} else if (s.equalsIgnoreCase("AlterSchema")) {
					settings.setAlterSchema(true);
				} else if (s.equalsIgnoreCase("WithTruncate")) {
					settings.setWithTruncate(true);
				} else if (s.equalsIgnoreCase("DropExisting")) {
					settings.setDropExisting(true);
				} else if (s.equalsIgnoreCase("EnforcePrimaryKeys")) {
					settings.setEnforcePrimaryKeys(true);
				} else if (s.equalsIgnoreCase("ReplaceInvalidDatesWithNull")) {
					settings.setReplaceInvalidDatesWithNull(true);
				} else if (s.equalsIgnoreCase("StoresUppercaseIdentifiers")) {
					settings.setStoresUppercaseIdentifiers(true);
				} else if (s.equalsIgnoreCase("StoresLowercaseIdentifiers")) {
					settings.setStoresLowercaseIdentifiers(true);
				} else if (s.equalsIgnoreCase("ContinueOnError")) {
					settings.setContinueOnError(true);
				} else if (s.equalsIgnoreCase("TEMP") || s.equalsIgnoreCase("TEMPORARY")) {
					settings.setTemporary(true);
				}
			}
		}
		return settings;
	}

	public void setLocation(String location) {
		putProperty("Location", location);
	}


	public void setProperty(String property, String value) {
		putProperty(property, value);
	}

	/**
	 * Normalises the name by lowercasing it and removing all whitespace, so "Cache Location" is
	 * stored as "cachelocation". A null value stores nothing and leaves any earlier value in
	 * place.
	 */
	public void putProperty(String property, String value) {
		String name = StringUtil.replaceAll(property.toLowerCase(), "\\s+", "");
		if (properties == null) {
			properties = new java.util.Hashtable<String, String>();
		}
		if (value != null) {
			// When a setting names a custom catalog or schema property, its value is also copied
			// under the standard catalog or schema key, so getCatalog and getSchema find it.
			String catalog = ConfigRegistry.settings.getString("CatalogProperty");
			String schema = ConfigRegistry.settings.getString("SchemaProperty");
			if (!StringUtil.isEmpty(catalog) && StringUtil.equalsIgnoreCase(name, catalog)) {
				properties.put(CATALOG, value);
			} else if (!StringUtil.isEmpty(schema) && StringUtil.equalsIgnoreCase(name, schema)) {
				properties.put(SCHEMA, value);
			}

			properties.put(name, value);

			// These compare the raw name, so only exactly "uid" and "pwd" are mirrored to "user"
			// and "password".
			if (property.equals("uid")) {
				properties.put("user", value);
			}
			if (property.equals("pwd")) {
				properties.put("password", value);
			}
		}
		// Once initializeCore has built the cache connection string, every change rebuilds it, so
		// cache keys follow later property changes; before that it stays empty.
		if (!StringUtil.isEmpty(cacheConnectionString)) {
			cacheConnectionString = buildConnectionString(true);
		}
	}

	/**
	 * Only lowercases the name and does not strip whitespace, so getProperty("Cache Location")
	 * misses the value stored as "cachelocation".
	 */
	public String getProperty(String property) {
		return properties.get(property.toLowerCase());
	}

	/**
	 * Nested settings strings are applied in the order other, application settings, profile
	 * settings, so a key that appears in several ends with the value from the last one.
	 */
	public void applySettings() throws Exception {
		if (properties.containsKey("other")) {
			loadSettingsString(properties.get("other"));
		}
		if (properties.containsKey(APPLICATION_SETTINGS)) {
			loadSettingsString(properties.get(APPLICATION_SETTINGS));
		}
		if (properties.containsKey(PROFILE_SETTINGS)) {
			loadSettingsString(properties.get(PROFILE_SETTINGS));
		}
	}


	/**
	 * Parses a connection-string-style text into key/value pairs and stores each through
	 * putProperty, so the keys are normalised the same way. The local table hides the field of the
	 * same name.
	 */
	public void loadSettingsString(String settingsString) throws Exception {
		Hashtable<String, String> properties = BoolParser.parse(settingsString);
		Enumeration<String> enumeration = properties.keys();
		while (enumeration.hasMoreElements()) {
			String key = enumeration.nextElement();
			String value = properties.get(key);
			putProperty(key, value);
		}
	}

	/**
	 * Reads key=value lines from the file named by runtimesettings. A missing file is an error.
	 */
	public void loadRuntimeSettings() throws Exception {
		String location = properties.get("runtimesettings");
		if (location != null && location.length() > 0) {
			File file = new File(location);
			if (!file.exists()) {
				throw ErrorFactory.create("ConnectionException", "Loading runtime settings failed. The file specified does not exist. File: {0}.", new Object[] {location});
			} else {
				String fileContent = StringUtil.readFile(location);
				int start = 0;
				// Leading and trailing whitespace is trimmed by hand; an all-whitespace file
				// becomes an empty string.
				while (start < fileContent.length() && Character.isWhitespace(fileContent.charAt(start))) {
					start++;
				}
				int end = fileContent.length() - 1;
				while (end > start && Character.isWhitespace(fileContent.charAt(end))) {
					end--;
				}
				fileContent = fileContent.substring(start, end + 1);
				// Line breaks become semicolons so the lines parse like a connection string:
				// "a=1\r\nb=2\n" becomes "a=1;b=2" after trimming.
				fileContent = fileContent.replaceAll("\r\n", "\n");
				fileContent = fileContent.replaceAll("\n", ";");
				Hashtable<String, String> properties = BoolParser.parse(fileContent);
				Enumeration<String> enumeration = properties.keys();
				while (enumeration.hasMoreElements()) {
					String key = enumeration.nextElement();
					String value = properties.get(key);
					setProperty(key, value);
				}
			}
		}
	}

	/**
	 * Runs only when the HasDynamicProperty setting is on. Each input parameter of sys_connect
	 * that is not already set becomes a property holding its declared default, or "" when it has
	 * none. The direct write skips putProperty, so it does not rebuild the cache connection
	 * string.
	 */
	public void addDynamicProperties() throws Exception {
		if (!ConfigRegistry.settings.getBoolean("HasDynamicProperty")) {
			return;
		}
		for (ResultRow ir : getInputParameters()) {
			String name = ir.get("info:name");
			if (name != null) {
				name = StringUtil.replaceAll(name.toLowerCase(), "\\s+", "");
				if (!properties.containsKey(name)) {
					String def = ir.get("info:default");
					// Existing values are never overwritten, so user-supplied properties keep
					// priority over script defaults.
					properties.put(name, (def == null) ? "" : def);
				}
			}
		}
	}

	/**
	 * Returns the sys_connect info rows whose info:type is "input", ignoring case; the list is
	 * empty when no sys_connect script exists in the folder or the store.
	 */
	public List<ResultRow> getInputParameters() throws Exception {
		List<ResultRow> inputList = new ArrayList<ResultRow>();
		String scriptName = "sys_connect.rsd";
		if (StringUtil.fileExists(StringUtil.combinePath(getDataFolder(), scriptName)) || getSchemaStore().contains(scriptName)) {
			List<ResultRow> inputParams = fetchTableInfo("sys_connect", true);
			for (ResultRow ir : inputParams) {
				String type = null;
				if ((type = ir.get("info:type")) == null || !type.equalsIgnoreCase("input")) {
					continue;
				}
				inputList.add(ir);
			}
		}
		return inputList;
	}

	/**
	 * cachedriver takes priority over cacheprovider; when neither is set, the embedded Apache
	 * Derby driver is used.
	 */
	public String getCacheDriver() {
		String driver = getProperty("cachedriver");
		if (StringUtil.isEmpty(driver)) {
			driver = getProperty("cacheprovider");
		}
		if (driver != null && driver.length() > 0) {
			return driver;
		}
		return "org.apache.derby.jdbc.EmbeddedDriver";
	}

	/**
	 * An explicit cacheconnection wins. For the Derby driver without one, it builds
	 * "jdbc:derby:<location>;create=true", for example "jdbc:derby:C:/data/cache;create=true". For
	 * other drivers without one, it returns the empty or null property, which initializeCore
	 * rejects.
	 */
	public String getCacheConnectionString() throws Exception {
		String connectionString = getProperty("cacheconnection");
		// The comparison lowercases both sides, so the driver class name matches in any case.
		if (StringUtil.isEmpty(connectionString) && getCacheDriver().toLowerCase().equals("org.apache.derby.jdbc.EmbeddedDriver".toLowerCase())) {
			String cacheLocation = getCacheLocation();
			if (StringUtil.isEmpty(cacheLocation)) {
				defaultCacheLocation = true;
				cacheLocation = resolveCacheFile();
				putProperty("cachelocation", cacheLocation);
			}
			// When no cache location was set, the computed path is stored as cachelocation first,
			// so later calls reuse it.
			connectionString = "jdbc:derby:" + cacheLocation + ";create=true";
		}
		return connectionString;
	}

	/**
	 * An empty location passes. A set location fails when the folder part returned by
	 * StringUtil.getFolder is not found.
	 */
	private void validateLocation() throws Exception {
		String connectionOrFolderPath = getLocation();
		// A location that is set must point to an existing file or folder.
		if (!StringUtil.isEmpty(connectionOrFolderPath)
				&& !StringUtil.fileExists(StringUtil.getFolder(connectionOrFolderPath))) {
			throw ErrorFactory.create("ConnectionException", "The file or the folder provided in the connection string does not exist. Location: {0}", new Object[] {connectionOrFolderPath});
		}
	}

	/**
	 * Chooses the default cache path. When the location has a folder part, the result is that
	 * folder plus "cache". Otherwise a name is taken from the code-source file name without its
	 * extension (for example "connector.jar" gives "connector") and resolved with resolvePath.
	 */
	String resolveCacheFile() throws Exception {
		validateLocation();
		String cs = "";
		String dataFolder = StringUtil.getFolder(getLocation());
		String location = resolvePath(getLocation(), false);
		// Returns early, so the code-source fallback below runs only when the location has no
		// folder part.
		if (!StringUtil.isEmpty(dataFolder)) {
			return StringUtil.combinePath(dataFolder, cacheFolderName);
		}
		if (!StringUtil.isEmpty(location)) {
			StringUtil.combinePath(location, cacheFolderName);
		}
		try {
			String baseDir = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
			cs = new File(baseDir).getName();
			int index = cs.lastIndexOf('.');
			if (index > -1) {
				cs = cs.substring(0, index);
			}
		} catch (Exception ex) {
		}
		String resolved = resolvePath(cs, true);
		String original = resolved;
		File dbFile = new File(resolved);
		boolean success = true;
		// Probes the path by creating an empty file and deleting it again in the finally block, so
		// no file is left behind.
		if (!dbFile.exists()) {
			try {
				success = dbFile.createNewFile();
			} catch (Exception ex) {
			} finally {
				if (dbFile.exists()) {
					try {
						dbFile.delete();
					} catch (Exception e) {
					}
				}
			}
			success = success || dbFile.exists();
		}
		if (!success && !dbFile.canRead() && !dbFile.canWrite()) {
			resolved = original;
		}
		return resolved;
	}

	public String getCacheLocation() {
		return expandLocation(getProperty("cachelocation"));
	}

	/**
	 * Any parse failure, including a null value, yields false.
	 */
	private boolean parseBoolean(String value) {
		boolean result = false;
		try {
			result = BooleanUtil.parseBoolean(value);
		} catch (Exception e) {
		}
		return result;
	}

	private int parseIntOr(String value, int defaultValue) {
		int result = defaultValue;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return result;
	}

	public boolean isCacheMetadata() {
		return getBooleanProperty(CACHE_METADATA, false);
	}

	public boolean isReplaceInvalidDates() {
		try {
			return getBooleanProperty(REPLACE_INVALID_DATES_WITH_NULL, false);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Defaults to true when the property is unset or empty.
	 */
	public Boolean isMultipleSyncs() {
		String value = getProperty(ENABLE_MULTIPLE_SYNCS);
		boolean isMultiples = true;
		if (value != null && value.length() > 0) {
			isMultiples = parseBoolean(value);
		}
		return isMultiples;
	}

	public String getStoreUppercase() {
		return properties.get(STORES_UPPERCASE_IDENTIFIERS);
	}

	public String getStoreLowercase() {
		return properties.get(STORES_LOWERCASE_IDENTIFIERS);
	}

	public String getEnforcePrimaryKeys() {
		return properties.get(ENFORCE_PRIMARY_KEYS);
	}

	public String getCacheTransactionSize() {
		return properties.get(CACHE_TRANSACTION_SIZE);
	}

	public String getCacheCommandTimeout() {
		return properties.get(CACHE_COMMAND_TIMEOUT);
	}

	/**
	 * An unset or empty defaultcolumnsize gives 2000; a non-numeric value throws from the parser.
	 */
	public int getDefaultColumnSize() throws FunctionException {
		String propValue = properties.get(DEFAULT_COLUMN_SIZE);
		if (propValue == null || propValue.length() <= 0) {
			// Default column size: 2000
			propValue = "2000";
		}
		return BoolParser.parseInt(propValue);
	}

	/**
	 * Empty values are ignored. The value is written directly under "cachelocation", so it does
	 * not rebuild the cache connection string.
	 */
	public void setCacheLocation(String cacheLocation) {
		if (!StringUtil.isEmpty(cacheLocation)) {
			if (properties == null) {
				properties = new java.util.Hashtable<String, String>();
			}
			properties.put("cachelocation", cacheLocation);
		}
	}

	public boolean isOffline() {
		return parseBoolean(getProperty("offline"));
	}

	public void setOffline(boolean offline) {
		putProperty("offline", offline + "");
	}

	List<ResultRow> getResultsFor(String procedure) throws Exception {
		return getColumnsOf(procedure);
	}

	/**
	 * Reads the property named by the CatalogProperty setting, or "catalog" when that setting is
	 * empty. It returns "" when unset and uppercases the result when UpperCaseIdentifiers is on.
	 */
	public String getCatalog() {
		String catalogProperty = ConfigRegistry.settings.getString("CatalogProperty");
		String catalog;
		if (StringUtil.isEmpty(catalogProperty)) {
			catalog = getProperty(CATALOG);
		} else {
			catalog = getProperty(catalogProperty);
		}
		if (StringUtil.isEmpty(catalog)) {
			catalog = "";
		}
		if (isUpperCaseIdentifiers()) {
			catalog = catalog.toUpperCase();
		}
		return catalog;
	}

	/**
	 * A schema override comes first; otherwise it reads the property named by SchemaProperty, or
	 * "schema". The result is "" when unset and is uppercased when UpperCaseIdentifiers is on.
	 */
	public String getSchema() {
		String schema = getSchemaOverride();
		if (schema == null || schema.length() <= 0) {
			String schemaProperty = ConfigRegistry.settings.getString("SchemaProperty");
			if (StringUtil.isEmpty(schemaProperty)) {
				schema = getProperty(SCHEMA);
			}
			else {
				schema = getProperty(schemaProperty);
			}
		}
		if (StringUtil.isEmpty(schema)) {
			schema = "";
		}
		if (isUpperCaseIdentifiers()) {
			schema = schema.toUpperCase();
		}
		return schema;
	}

	/**
	 * Returns "" unless the AllowMultipleSchemas setting is on, in which case the schema property,
	 * or else the profile property, acts as the override.
	 */
	private String getSchemaOverride() {
		if (!ConfigRegistry.settings.getBoolean("AllowMultipleSchemas")) {
			return "";
		}
		String schema = getProperty(SCHEMA);
		if (schema == null || schema.length() <= 0) {
			schema = getProperty(PROFILE);
		}
		return schema;
	}

	/**
	 * The store is chosen once by schema name, falling back to the built-in default schema name
	 * when none is set, and cached until release.
	 */
	public ScriptRegistry getSchemaStore() throws Exception {
		if (schemaStore == null) {
			String schemaName = getSchema();
			if (StringUtil.isEmpty(schemaName)) {
				schemaName = "FreshBooks";
			}
			schemaStore = ScriptRegistry.forSchema(schemaName);
		}
		return schemaStore;
	}

	/**
	 * Defaults to 1 when the property is unset or cannot be parsed.
	 */
	public int getVerbosity() {
		int verbosity = 1;
		try {
			String verbosityVal = getProperty("verbosity");
			if (verbosityVal != null && !verbosityVal.equals("")) {
				verbosity = StringUtil.toInt(getProperty("verbosity"), 1);
			}
		} catch (FunctionException e) {
			verbosity = 1;
		}
		return verbosity;
	}

	public String getMaxLogFileSize() {
		return getProperty(MAX_LOG_FILE_SIZE);
	}

	public FreshBooksConnection() {
		this(null);
	}

	/**
	 * The id is stored as a property before any cache string exists, so this putProperty does not
	 * trigger a rebuild.
	 */
	public FreshBooksConnection(String edition) {
		setProperty(USER_CONNECTION, nextConnectionId());
		this.edition = edition;
	}

	/**
	 * Ids are unique within the process because the counter only changes under LOCK.
	 */
	private String nextConnectionId() {
		String connectionId;
		synchronized (LOCK) {
			connectionId = "" + connectionCounter++;
		}
		return connectionId;
	}

	/**
	 * Keys are uppercased, so "Invoices" and "INVOICES" share one lock. The same object is
	 * returned for the same key every time.
	 */
	private Object getLock(String key) {
		Object lock = null;
		synchronized (LOCK) {
			key = key.toUpperCase();
			if (lockMap.containsKey(key)) {
				lock = lockMap.get(key);
			} else {
				lock = new Object();
				lockMap.put(key, lock);
			}
		}
		return lock;
	}

	public List<ResultRow> getColumns(String tableName) throws Exception {
		return getColumnsFor(tableName, getPseudoColumns());
	}

	/**
	 * Runs the table's script in info mode and keeps only the columns filterColumns accepts for
	 * the given pseudo-column spec.
	 */
	public List<ResultRow> getColumnsFor(String tableName, String schemas) throws Exception {
		List<ResultRow> columns = fetchTableInfo(tableName, true);
		List<ResultRow> filteredColumns = filterColumns(tableName, columns, schemas);
		return filteredColumns;
	}

	/**
	 * Turns script info rows into column rows. OUTPUT and DATA rows are kept, and INPUT rows are
	 * kept only when the pseudo-column spec includes them. Hidden rows, and rows with a normalized
	 * value of false under normalizeschema, are dropped. Positions count only the columns that are
	 * kept.
	 */
	public List<ResultRow> filterColumns(String tableName, List<ResultRow> columns, String schemas) throws FunctionException {

		List<String> schemaList = QueryBuilder.parsePseudoColumns(schemas, tableName);
		List<ResultRow> filteredColumns = new ArrayList<ResultRow>();
		List<ResultRow> keyColumns = new ArrayList<ResultRow>();

		int position = 0;
		boolean normalize = isNormalizeSchema();
		for (int i = 0; i < columns.size(); i++) {
			String isList = "false";
			ResultRow column = columns.get(i);
			String type = column.get("info:type").toUpperCase();
			// getString of info:type is uppercased, so the script may write "output", "Output" and
			// so on.
			if (type.equals("OUTPUT") || type.equals("DATA") || (type.equals("INPUT") && QueryBuilder.isIncluded(schemaList, column))) {
				String name = column.get("info:name");
				// Wildcard names are dropped unless the caller asked for every pseudo-column with
				// "*=*".
				if (name.contains("*") && !"*=*".equals(schemas)) {
					continue;
				}
				// A trailing "#" marks a list column: "Tags#" becomes the name "Tags" with islist
				// "true".
				if (name.endsWith("#")) {
					name = name.substring(0, name.length() - 1);
					isList = "true";
				}
				String dataType = column.get("info:datatype");
				if (dataType == null || dataType.equals("")) {
					dataType = "string";
				}

				// A missing data type is treated as string before ignored types are mapped.
				String mappedType = mapIgnoredType(dataType);
				boolean iskey = StringUtil.toBoolean((column.get("info:iskey")), false);
				boolean isReadonly = StringUtil.toBoolean((column.get("info:isreadonly")), false);
				String allowsnull_string = column.get("info:isnullable");
				String description = column.get("info:description");
				if (description == null || description.length() <= 0) {
					description = name;
				}
				String properties = column.get("info:properties");
				// Size is resolved first because resolveScale takes the resolved size as its
				// precision.
				String colSize = resolveColumnSize(column.get("info:columnsize"), mappedType);
				// The arguments are the column size first and the scale second, matching
				// resolveScale's precision-then-scale order.
				String scale = resolveScale(colSize, column.get("info:scale"), mappedType);
				String isDBGenerated = column.get("IsOwnedByDB");
				boolean hidden = false;
				hidden = StringUtil.toBoolean((column.get("IsHidden")), false);

				// further filter the columns out of the list here with normalize
				if (!hidden && normalize) {
					// Only an explicit false hides the column; a non-empty value that does not
					// parse counts as true.
					String nm = column.get("info:normalized");
					if (!StringUtil.isEmpty(nm)) {
						boolean isNormalized = StringUtil.toBoolean(nm, true);
						if (!isNormalized) {
							hidden = true;
						}
					}
				}
				if (!hidden) {
					if (isUpperCaseIdentifiers()) {
						tableName = tableName.toUpperCase();
						name = name.toUpperCase();
					}
					// The position increments only here, so ordinals stay contiguous after columns
					// are skipped.
					ResultRow col = QueryBuilder.createColumn(getCatalog(), getSchema(), tableName, name, colSize, position++, mappedType, iskey, isReadonly, allowsnull_string, description, properties, scale, false, isDBGenerated, hidden);
					col.set("islist", isList);
					col.set("info:type", type);

					if (iskey) {
						keyColumns.add(col);

					}
					// Copy over all 'info:' values that we need.
					String value;
					if ((value = column.get("info:other")) != null) {
						col.set("other", value);
					}

					if ((value = column.get("info:alias")) != null) {
						col.set("alias", value);
					}

					if ((value = column.get("info:required")) != null) {
						col.set("required", value);
					}

					if ((value = column.get("info:references")) != null) {
						col.set("references", value);
					}

					// Every key matching "other:*" is copied as-is, so scripts can pass extra
					// column attributes through.
					String[] keys = column.getKeys("other:*");
					for (int k = 0; k < keys.length; k++) {
						col.set(keys[k], column.get(keys[k]));
					}
					filteredColumns.add(col);
				}
			}
		}
		return filteredColumns;
	}

	public List<ResultRow> getStoredProcedures() throws Exception {
		return getTablesOfType(SchemaObjectType.ST_STORED_PROCEDURE);
	}

	public List<String> getProcedureNames() throws Exception {
		List<String> procNames = new ArrayList<String>();
		List<ResultRow> procCols = getProcedureList(null);
		for (ResultRow proc : procCols) {
			procNames.add(proc.get("ProcedureName"));
		}
		return procNames;
	}

	public List<ResultRow> fetchTableInfo(String tableName, boolean forScript) throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		parameters.put("@info", "1");
		return executeCall(getScriptPath(tableName, forScript), parameters, MODE_POST, CallType.CALL_INFO);
	}

	public List<ResultRow> listInfoItems(String name) throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		parameters.put("@info", "1");
		return executeCall(name, parameters, MODE_POST, CallType.CALL_INFO);
	}

	/**
	 * When neither the table's .rsd file nor a store script exists, forScript is true and sys data
	 * is available, the generic sys_data.rsd is used and usesDataScript[0] is set to true;
	 * otherwise it is set to false. Callers must pass an array of at least one element.
	 */
	public String resolveScriptPath(String tableName, boolean forScript, Boolean[] usesDataScript) throws Exception {
		String scriptName = tableName + "." + "rsd";
		String scriptFile = StringUtil.combinePath(getDataFolder(), scriptName);
		// The sys_data fallback is checked only after both direct sources are missing.
		if (!new File(scriptFile).exists() && !getSchemaStore().contains(scriptName) && forScript
				&& QueryBuilder.hasSysData(getDataFolder(), getSchemaStore())) {
			usesDataScript[0] = true;
			return StringUtil.combinePath(getDataFolder(), "sys_data.rsd");
		}
		usesDataScript[0] = false;
		return getScriptPath(tableName, forScript);
	}

	/**
	 * Parses raw SQL when the command has no node yet. A SELECT with a subquery is parsed again
	 * from its own rendered SQL, and a failed reparse throws the recorded parse error or a generic
	 * one.
	 */
	public ParsedQuery prepareCommand(ParsedQuery command) throws Exception {
		if (command.node == null && StringUtil.hasText(command.getSql())) {
			command = ParsedQuery.parseOne(command.getSql());
		}
		// The reparse works from toSql, so whatever that renders is what later stages see.
		if (command.getSelect() != null && command.getSelect().subquery != null) {
			command = ParsedQuery.parseOne(command.toSql());
			if (command.node == null) {
				if (command.getParseError() != null) {
					throw command.getParseError();
				}
				throw new FunctionException("SQLParser", "The query could not be processed.");
			}
		}
		return command;
	}

	/**
	 * Refills the function and constant maps for the current command; both are cleared first, so
	 * entries from a previous command never leak. It then binds the WHERE clause to
	 * identityHandler.
	 */
	public void collectFunctions(ParsedQuery command) throws Exception {
		parameters.clear();
		constants.clear();
		ArrayList selectColumns = null;
		String tableName = "";
		if (command.getSelect() != null) {
			selectColumns = command.getSelect().columns;
			tableName = command.getSelect().tableName;
		} else if (command.asInsert() != null && command.asInsert().getTempSelect() != null) {
			selectColumns = command.asInsert().getTempSelect().columns;
			tableName = command.asInsert().getTempSelect().tableName;
		}
		if (selectColumns != null) {
			List<ResultRow> tableColumns = null;
			// Function columns are checked first and skip the constant check, so a column lands in
			// only one map.
			for (ColumnRef column : (ArrayList<ColumnRef>) selectColumns) {
				if (column instanceof FunctionExpression) {
					// The table's sys-script column schema is loaded at most once per command, and
					// only when there is a function column and a table name.
					if (tableColumns == null && !StringUtil.isEmpty(tableName)) {
						tableColumns = getColumnSchema(tableName, SchemaQueryFactory.SchemaType.SYS_SCRIPT_SCHEMA);
					}
					// Keys use the alias when present, otherwise the name, uppercased so
					// getFunction matches in any case.
					parameters.put((StringUtil.isEmpty(column.alias) ? column.name : column.alias).toUpperCase(), FunctionCall.create((FunctionExpression) column, identityHandler, tableName, (List) tableColumns));
					continue;
				}
				if (column.kind == ColumnKind.Constant) {
					constants.put((StringUtil.isEmpty(column.alias) ? column.name : column.alias).toUpperCase(), column.value);
				}
			}
		}
		// The WHERE clause is bound so executeCore can later evaluate it with the same handler.
		if (command.getSelect() != null && command.getSelect().where != null) {
			command.getSelect().where.bind(identityHandler);
		}
	}

	/**
	 * Case-insensitive lookup among the functions collected for the current command; null when
	 * absent.
	 */
	public FunctionCall getFunction(String name) {
		String key = name.toUpperCase();
		if (parameters.containsKey(key)) {
			return parameters.get(key);
		}
		return null;
	}

	public Token getConstant(String name) {
		String key = name.toUpperCase();
		if (constants.containsKey(key)) {
			return constants.get(key);
		}
		return null;
	}

	/**
	 * A name containing a dot is taken as a file name already; otherwise ".rsd" or ".rsb" is
	 * appended. For example, ("Invoices", true) gives "<dataFolder>/Invoices.rsd".
	 */
	public String getScriptPath(String tableName, boolean forScript) {
		if (tableName.indexOf('.') >= 0) {
			return joinPath(getDataFolder(), tableName);
		}
		return joinPath(getDataFolder(), tableName) + (forScript ? ".rsd" : ".rsb");
	}

	public String getLocationFolder(String defaultValue) {
		String folder = StringUtil.getFolder(getLocation());
		if (!StringUtil.isEmpty(folder)) {
			return folder;
		}
		return defaultValue;
	}

	/**
	 * URL-encodes each key and value and joins them as k=v pairs with "&". The pair order follows
	 * Hashtable enumeration, which has no defined order.
	 */
	public static String toQueryString(Hashtable values) throws FunctionException {
		String query = "";
		Enumeration enumeration = values.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			if (query != "") {
				query = query + "&";
			}
			String withKey = query + StringUtil.urlEncode(key);
			String withEquals = withKey + "=";
			query = withEquals + StringUtil.urlEncode((String) values.get(key));
		}
		return query;
	}

	/**
	 * Joins with one "/" after trimming a single trailing slash from the folder. A file starting
	 * with "/" is appended directly, and an empty folder returns the file alone.
	 */
	public static String joinPath(String folder, String file) {
		if (folder.endsWith("/")) {
			folder = folder.substring(0, folder.length() - 1);
		}
		// A folder ending in "db.rsc" has that suffix removed before joining.
		if (folder.endsWith("db.rsc")) {
			folder = folder.substring(0, folder.length() - "db.rsc".length());
		}
		if (file.startsWith("/")) {
			return folder + file;
		}
		if (!StringUtil.isEmpty(folder)) {
			return folder + "/" + file;
		}
		return file;
	}

	void initScriptRunner() throws FunctionException {
		String libraryFolder = null;
		try {
			String folder = StringUtil.getFolder(getLocation());
			if (!StringUtil.isEmpty(folder)) {
				String binFolder = StringUtil.combinePath(folder, "bin");
				// The library folder is the location's folder when it holds *.dll files, else its
				// "bin" subfolder when that does; otherwise none. Any lookup error is ignored and
				// leaves it null.
				if (StringUtil.listFiles(folder, "*.dll").length != 0) {
					libraryFolder = folder;
				} else if (StringUtil.folderExists(binFolder) && StringUtil.listFiles(binFolder, "*.dll").length != 0) {
					libraryFolder = binFolder;
				}
			}
		} catch (Exception e) {
		}
		scriptRunner = new ScriptRunner(null, libraryFolder, getFactory());
	}

	public ResultRow getLastRow() {
		return lastRow;
	}

	/**
	 * Answers reads and writes of Timeout and FlatProcedureResults, and reads of
	 * OAuthRefreshToken. Writes and unknown properties return "".
	 */
	String handleProperty(PropertyRequest request) {
		if (request.is("Timeout")) {
			if (request.isGet()) {
				return StringUtil.valueOf(getTimeout());
			}
			setTimeout(request.getIntValue());
		} else if (request.is("FlatProcedureResults")) {
			if (request.isGet()) {
				return isFlatResults() ? "True" : "False";
			}
			setFlatResults(request.getBooleanValue());
		} else if (request.is("OAuthRefreshToken") && request.isGet()) {
			return getProperty("OAuthRefreshToken");
		}
		return "";
	}

	/**
	 * Starts a replication change set only when a replication log folder is configured. The folder
	 * is created if missing and a new .log.tmp file named by timestamp is opened for appending.
	 */
	public void fireBeginChangeSet(String tableName, CacheQueryInfo changeSet, boolean flag) throws FunctionException {
		if (!isReplicationEnabled()) {
			return;
		}
		// The timestamp pattern goes down to milliseconds, giving each change set its own file
		// name.
		changeSetId = new FormatterRegistry().format("yyyy_MM_dd_HH_mm_ss_SSS");
		String folder = getPropertyOrDefault(REPLICATION_LOG_FOLDER, "");
		// mkdirs results are ignored; a folder that cannot be created shows up as an error when
		// the writer is opened.
		new File(folder).mkdirs();
		String logFile = StringUtil.combinePath(folder, changeSetId + ".log.tmp");
		try {
			replicationWriter = new BufferedWriter(new FileWriter(logFile, true));
		} catch (Exception e) {
			throw new FunctionException("fireBeginChangeSet", StringUtil.getMessage(e));
		}
	}

	/**
	 * Closes the current change set. Commit renames the .log.tmp file to .log; rollback deletes
	 * it. Errors are only logged.
	 */
	public void fireEndChangeSet(String tableName, boolean commit) {
		if (!isReplicationEnabled()) {
			return;
		}
		if (replicationWriter != null) {
			try {
				replicationWriter.close();
				String tempFile = StringUtil.combinePath(getPropertyOrDefault(REPLICATION_LOG_FOLDER, ""), changeSetId + ".log.tmp");
				String logFile = StringUtil.combinePath(getPropertyOrDefault(REPLICATION_LOG_FOLDER, ""), changeSetId + ".log");
				// Only committed change sets end up as .log files; the temp name keeps partial
				// sets apart from finished ones.
				if (commit) {
					new File(tempFile).renameTo(new File(logFile));
				} else {
					StringUtil.deleteFile(tempFile);
				}
			} catch (Exception e) {
				logMessage("FireEndChangeSet: " + StringUtil.getMessage(e), 0);
			} finally {
				// Cleared in finally so the write callbacks stop until the next
				// fireBeginChangeSet, even after a failure.
				replicationWriter = null;
			}
		}
	}

	public void fireUpdate(String tableName, ResultSet row) throws Exception {
		fireInsertOrUpdate(tableName, row);
	}

	public void fireInsert(String tableName, ResultSet row) throws Exception {
		fireInsertOrUpdate(tableName, row);
	}

	/**
	 * Writes one "INSERT OR REPLACE INTO [table] (c1,c2) VALUES (v1,v2);" line per row, with each
	 * value formatted by its column type name.
	 */
	private void fireInsertOrUpdate(String tableName, ResultSet row) throws Exception {
		if (!isReplicationEnabled()) {
			return;
		}
		if (replicationWriter != null) {
			StringBuilder columns = new StringBuilder();
			StringBuilder values = new StringBuilder();
			// JDBC columns are 1-based, so the loop runs from 1 to the column count.
			for (int i = 1; i <= row.getMetaData().getColumnCount(); i++) {
				if (i > 1) {
					values.append(",");
					columns.append(",");
				}
				columns.append(row.getMetaData().getColumnName(i));
				values.append(normalizeValue(row.getObject(i), row.getMetaData().getColumnTypeName(i)));
			}
			try {
				replicationWriter.write("INSERT OR REPLACE INTO [" + tableName + "] (" + columns.toString() + ") VALUES (" + values.toString()
						+ ");" + StringUtil.NEWLINE);
			} catch (Exception e) {
				throw new FunctionException("fireInsertOrUpdate", StringUtil.getMessage(e));
			}
		}
	}

	/**
	 * The first column alone forms the WHERE clause, for example "DELETE FROM [Invoices] WHERE
	 * Id=42;".
	 */
	public void fireDelete(String tableName, ResultSet row) throws Exception {
		if (!isReplicationEnabled()) {
			return;
		}
		if (replicationWriter != null) {
			String columnName = row.getMetaData().getColumnName(1);
			String value = normalizeValue(row.getObject(1), row.getMetaData().getColumnTypeName(1));
			try {
				replicationWriter.write("DELETE FROM [" + tableName + "] WHERE " + columnName + "=" + value + ";" + StringUtil.NEWLINE);
			} catch (Exception e) {
				throw new FunctionException("fireDelete", StringUtil.getMessage(e));
			}
		}
	}

	/**
	 * Only level-3 messages are written, and they are written as statements terminated by ";".
	 */
	public void fireInfo(int level, String message) throws FunctionException {
		if (level == 3 && replicationWriter != null && isReplicationEnabled()) {
			try {
				replicationWriter.write(message + ";" + StringUtil.NEWLINE);
			} catch (Exception e) {
				throw new FunctionException("fireInfo", StringUtil.getMessage(e));
			}
		}
	}

	/**
	 * Renders a value as an SQL literal. null becomes NULL, and an empty text becomes ''. Booleans
	 * become 1 or 0, datetimes become a quoted "yyyy-MM-dd HH:mm:ss" (converted to UTC when the
	 * text ends in "Z"), and strings are quoted. Other types, such as numbers, are left unquoted.
	 */
	private String normalizeValue(Object value, String type) throws FunctionException {
		String text;
		if (value == null) {
			text = "NULL";
		} else {
			text = value.toString();
		}
		// Any value whose text is "null" in any case is also left as the NULL keyword.
		if (StringUtil.isEmpty(text)) {
			text = "''";
		} else if (!text.equalsIgnoreCase("NULL")) {
			// A missing type name is handled as string, so the value is quoted.
			String lowerType;
			if (StringUtil.isEmpty(type)) {
				lowerType = "string";
			} else {
				lowerType = type.toLowerCase();
			}
			// Boolean text other than true or false passes through unchanged.
			if (lowerType.equals("boolean")) {
				if (text.toLowerCase().equals("true")) {
					text = "1";
				} else if (text.toLowerCase().equals("false")) {
					text = "0";
				}
			} else if (lowerType.equals("datetime")) {
				try {
					boolean utc = false;
					// A trailing "Z" marks UTC text, so the parsed value is converted to universal
					// time before formatting.
					if (text.endsWith("Z")) {
						utc = true;
					}
					text = toSqlLiteral((utc ? FormatterRegistry.parse(text).toUniversalTime() : FormatterRegistry.parse(text)).format("yyyy-MM-dd HH:mm:ss"));
				} catch (Exception e) {
					throw new FunctionException("normalizeValue", StringUtil.getMessage(e));
				}
			} else if (lowerType.equals("string")) {
				// Quoting goes through toSqlLiteral, which never emits a raw quote, semicolon or
				// line break.
				text = toSqlLiteral(text);
			}
		}
		return text;
	}

	// Quotes a string, writing control characters, quotes and semicolons as hex literals joined with ||.
	private String toSqlLiteral(String value) {
		// "it's;ok" becomes 'it' || x'27' || 's' || x'3B' || 'ok'. A value made only of special
		// characters has no quoted part at all.
		String concat = "||";
		String result = "";
		int inQuote = 0;
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			switch (ch) {
				case '\t':
				case '\n':
				case '\r':
				case '\'':
				case ';':
					// An open quoted run is closed before a hex literal is added, so each piece is
					// a complete literal joined with ||.
					if (inQuote != 0) {
						result = result + "' ";
						inQuote = 0;
					}
					if (result.length() > 0) {
						result = result + concat + " ";
					}
					result = result + toHexLiteral(ch) + " ";
					break;
				default:
					if (inQuote == 0) {
						if (result.length() > 0) {
							result = result + concat + " ";
						}
						result = result + "'";
						inQuote = 1;
					}
					result = result + ch;
					break;
			}
		}
		if (inQuote != 0) {
			result = result + "'";
		}
		return result;
	}

	/**
	 * Only the low 8 bits of the character are kept, so characters above 255 lose their high byte;
	 * '\n' gives x'0A'.
	 */
	private String toHexLiteral(char c) {
		byte b = (byte) c;
		// The & 0xf masks undo the sign extension of negative bytes, so each nibble indexes 0 to
		// 15.
		return "x'" + HEX_DIGITS[b >> 4 & 0xf] + HEX_DIGITS[b & 0xf] + "'";
	}

	/**
	 * Case-insensitive: "Orders.RSD" counts as .rsd.
	 */
	protected Boolean hasRsdExtension(String fileName) {
		return getLowerExtension(fileName).equals(".rsd");
	}

	public List<ResultRow> getViews(String name) throws Exception {
		return getTablesFiltered(SchemaObjectType.ST_VIEW, name, false, false);
	}

	public List<ResultRow> getTables(String name) throws Exception {
		return getTablesFiltered(SchemaObjectType.ST_TABLE, name, false, false);
	}

	/**
	 * Runs sys_connect as a connect call, so all properties are passed in as input. There is
	 * nothing to do when a query engine is open, and it is an error when no sys_connect script
	 * exists.
	 */
	public void testConnection() throws Exception {
		if (queryEngine != null) {
			return;
		}
		String scriptName = "sys_connect.rsd";
		if (!StringUtil.fileExists(StringUtil.combinePath(getDataFolder(), scriptName)) && !getSchemaStore().contains(scriptName)) {
			throw ErrorFactory.create("ConnectionException", "This provider does not support testing connections.", new Object[0]);
		}
		String scriptFile = StringUtil.combinePath(getDataFolder(), scriptName);
		Operation connectOp = null;
		// A precompiled copy registered in ConfigRegistry.scripts under the full path is preferred
		// over reading the file.
		if (ConfigRegistry.scripts != null && ConfigRegistry.scripts.containsKey(scriptFile)) {
			connectOp = (Operation) ScriptDecoder.decode(ConfigRegistry.scripts.get(scriptFile));
		}
		if (connectOp == null) {
			executeCall(scriptFile, null, MODE_GET, CallType.CALL_CONNECT);
		} else {
			executeScriptCall(connectOp, null, MODE_GET, CallType.CALL_CONNECT);
		}
	}

	private String getLowerExtension(String fileName) {
		String extension = getExtension(fileName);
		return extension != null ? extension.toLowerCase() : extension;
	}

	/**
	 * Returns the extension including its dot ("a.b.rsd" gives ".rsd"), "" when there is no dot,
	 * and null for null.
	 */
	private String getExtension(String fileName) {
		if (fileName == null) {
			return null;
		}
		int index = fileName.lastIndexOf('.');
		if (index == -1) {
			return "";
		}
		return fileName.substring(index, fileName.length());
	}

	/**
	 * Replication is on whenever the replication log folder property is non-empty.
	 */
	private boolean isReplicationEnabled() {
		boolean enabled = false;
		try {
			enabled = !StringUtil.isEmpty(getPropertyOrDefault(REPLICATION_LOG_FOLDER, ""));
		} catch (Exception e) {
		}
		return enabled;
	}

	/**
	 * The key is lowercased to match stored keys. Missing, empty or unparsable values give the
	 * default.
	 */
	public boolean getBooleanProperty(String key, boolean defaultValue) {
		boolean value = defaultValue;
		try {
			String propValue = properties.get(key.toLowerCase());
			if (propValue != null && propValue.length() > 0) {
				value = BooleanUtil.parseBoolean(propValue);
			}
		} catch (Exception ex) {
			value = defaultValue;
		}
		return value;
	}

	public String getPropertyOrDefault(String key, String defaultValue) {
		String value = properties.get(key.toLowerCase());
		if (value == null) {
			value = defaultValue;
		}
		return value;
	}

	public String getPropertyValue(String property) {
		return ConfigRegistry.settings.getString(property);
	}

	public void setAutoCache(boolean autocache) {
		putProperty("autoCache", autocache + "");
	}

	public List<String> getPropertyNames() {
		List<String> result = new ArrayList<String>();
		Enumeration<String> keys = properties.keys();
		String key;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			result.add(key);
		}
		return result;
	}

	/**
	 * Refreshes OAuth when the call type needs it and lets cacheState adjust the parameters before
	 * the script runs.
	 */
	public List<ResultRow> executeCall(String fileName, java.util.Hashtable parameters, int mode, CallType type) throws Exception {
		prepareOAuth(type);
		if (cacheState != null) {
			cacheState.applyParameters(parameters);
		}
		return executeCore(fileName, parameters, mode, type);
	}

	public List<ResultRow> executeScriptCall(Operation operation, java.util.Hashtable parameters, int mode, CallType type) throws Exception {
		prepareOAuth(type);
		if (cacheState != null) {
			cacheState.applyParameters(parameters);
		}
		return executeCore(operation, parameters, mode, type);
	}

	/**
	 * Info and disconnect calls never refresh tokens. Table-metadata calls refresh only when the
	 * UseOAuthForSchemaQuery setting is on. Every other call refreshes when the handler reports it
	 * is due. The log line masks the token values.
	 */
	private void prepareOAuth(CallType type) throws Exception {
		boolean justSchemaQuery = ConfigRegistry.settings.getBoolean("UseOAuthForSchemaQuery");
		boolean isTableMeta = (type == CallType.CALL_TABLE_META);
		boolean isInfo = (type == CallType.CALL_INFO);
		boolean isDisconnect = (type == CallType.CALL_DISCONNECT);
		// Skipping schema calls keeps metadata lookups from triggering a token refresh unless the
		// setting asks for it.
		boolean skipOAuth = isInfo || (isTableMeta && !justSchemaQuery) || isDisconnect;
		if (!skipOAuth) {
			if (oauthHandler != null && oauthHandler.shouldRefresh()) {
				oauthHandler.refresh();
				logMessage("_persist_oauthaccesstoken: [*****], _persist_oauthaccesstokensecret: [*****], _persist_token_timestamp: ["
						+ getProperty("_persist_token_timestamp") + "], _persist_oauthexpiresin: ["
						+ getProperty("_persist_oauthexpiresin") + "], _persist_oauthrefreshtoken: [*****]", 5);
			}
		}
	}

	/**
	 * Runs one script with the prepared input and returns the collected rows. The source may be an
	 * Operation or a file path. It can also filter rows on the client and sets hasMoreRows for
	 * large table-data results.
	 */
	List<ResultRow> executeCore(Object source, java.util.Hashtable parameters, int mode, CallType type) throws Exception {
		// Callers may pass null parameters; a fresh table is used so the HTTP method and other
		// inputs can be added.
		if (parameters == null) {
			parameters = new java.util.Hashtable<String, String>();
		}
		// The whole connection is initialised lazily if no script runner exists yet.
		if (scriptRunner == null) {
			initializeCore();
		}
		// The runner is reset before each run so input and output from the previous call do not
		// carry over.
		scriptRunner.reset();
		((EngineContext) scriptRunner.getContext()).getEngine().options.captureInput = true;
		((EngineContext) scriptRunner.getContext()).getEngine().options.captureOutput = true;

		boolean infoItem = false;
		pageStartTime = System.currentTimeMillis();
		// The "@info" key makes the collector gather info rows instead of data rows.
		if (parameters.containsKey("@info")) {
			infoItem = true;
		}
		ResultCollector shared = new ResultCollector(scriptRunner.getContext(), infoItem);
		scriptRunner.setCollector(shared);
		if (properties != null) {
			// For connect calls, every connection property is copied into the input parameters.
			if (type == CallType.CALL_CONNECT) {
				// For connect, the connection properties are passed in as input.
				scriptRunner.getInfo().merge(scriptRunner.getInput());
				Enumeration<String> e = properties.keys();
				while (e.hasMoreElements()) {
					String key = e.nextElement();
					parameters.put(key, properties.get(key));
				}
			}
			// The provider array is sized to the providers that exist, with the connection first,
			// then cacheState, sessionCallback and auditCallback. With only sessionCallback set,
			// the array has two entries.
			int sessionCallbacks = 1;
			if (cacheState != null) {
				cacheState.getCommand();
				sessionCallbacks++;
			}
			if (sessionCallback != null) {
				sessionCallbacks++;
			}
			if (auditCallback != null) {
				sessionCallbacks++;
			}
			ValueProvider[] dataProviders = new ValueProvider[sessionCallbacks];
			int index = 0;
			dataProviders[index++] = new ConnectionValueProvider(this);
			if (cacheState != null) {
				dataProviders[index++] = cacheState;
			}
			if (sessionCallback != null) {
				dataProviders[index++] = sessionCallback;
			}
			if (auditCallback != null) {
				dataProviders[index++] = auditCallback;
			}
			scriptRunner.setProviders(dataProviders);
		}
		// An unknown mode leaves @x-http-method unset.
		switch (mode) {
			case MODE_GET:
				parameters.put("@x-http-method", "GET");
				break;
			case MODE_POST:
				parameters.put("@x-http-method", "POST");
				break;
			case MODE_MERGE:
				parameters.put("@x-http-method", "MERGE");
				break;
			case MODE_DELETE:
				parameters.put("@x-http-method", "DELETE");
				break;
			case MODE_GET_DELETED:
				parameters.put("@x-http-method", "GETDELETED");
				break;
		}
		// The input row is set to multi-value, so repeated keys keep every value.
		scriptRunner.setInput(parameters);
		Enumeration<String> e = properties.keys();
		((RowData) scriptRunner.getInput()).setMultiValue(true);
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			// Properties named "pseudo:<name>" become input values under the name alone;
			// "pseudo:region" is passed as "region".
			if (key.toLowerCase().startsWith("pseudo:")) {
				String psKey = key.substring("pseudo:".length());
				scriptRunner.getInput().set(psKey, properties.get(key));
			}
		}
		// For table-data calls, the WHERE clause is evaluated through identityHandler first.
		if (type == CallType.CALL_TABLE_DATA && cacheState != null) {
			ParsedQuery cmd = cacheState.getCommand();
			if (cmd.getSelect() != null
					&& cmd.getSelect().where != null) {
				// A clause that is constantly false sets the command state to mode 2 and returns
				// no rows unless ResultsIncludeSchema is set. A constantly true clause is removed
				// before the script runs.
				Object identity = cmd.getSelect().where.evaluate(identityHandler);
				if (identity != null) {
					if (identity.equals(false)) {
						cacheState.setMode(2);
						if (ConfigRegistry.settings.getValue("ResultsIncludeSchema", null) == null) {
							return new ArrayList<ResultRow>();
						}
					} else if (identity.equals(true)) {
						cmd.getSelect().where = null;
					}
				}
			}
			// For CREATE TABLE, each column adds one value to each "#" list input, so the script
			// receives parallel lists of names, types, sizes and flags.
			if (cmd.getCreateTable() != null) {
				ResultRow table = scriptRunner.getInput();
				((RowData) table).setMultiValue(true);
				for (ColumnDefinition column : cmd.getCreateTable().columns) {
					table.set("columnname#", column.name);
					table.set("datatype#", column.dataType);
					table.set("rsbdatatype#", column.getScriptType());
					table.set("iskey#", column.isKey + "");
					table.set("columnsize#", column.size + "");
					table.set("isnullable#", column.nullable + "");
					table.set("columndefault#", column.defaultValue + "");
					table.set("autoincrement#", column.autoIncrement + "");
				}
			}
		}
		// Operations run directly. A path counts as relative when the file does not exist and the
		// call is not an operation call.
		if (source instanceof Operation) {
			scriptRunner.run((Operation) source);
		} else {

			String fileName = (String) source;
			File file = new File(fileName);
			// A relative path is looked up as a file under the resolved data folder, then as a
			// script in the schema store. If both fail, the error names the object, prefixed with
			// the schema override when one is set.
			boolean relativePath = (type != CallType.CALL_OPERATION && !file.exists());

			if ((relativePath)) {
				String baseFolder = resolvePath(getDataFolder(), false);
				String fName = StringUtil.getFileName(scriptRunner.getContext(), fileName);
				String schemaName = StringUtil.getObjectName(scriptRunner.getContext(), fileName);
				String updatedFileName = StringUtil.combinePath(baseFolder, fName);
				if (StringUtil.fileExists(updatedFileName)) {
					loadScript(updatedFileName);
				} else {
					// Store scripts run through executeScript with the data folder as their base,
					// so their includes resolve like those of file scripts.
					String script = getSchemaStore().getScript(fName);
					if (StringUtil.isEmpty(script)) {
						String name = schemaName;
						String schema = getSchemaOverride();
						if (schema != null && schema.length() > 0) {
							name = schema + "." + name;
						}
						throw ErrorFactory.create("ConnectionException", "Invalid object name '{0}'.", new String[] {name});
					}
					executeScript(script, fName, baseFolder);
				}
			} else {
				loadScript(fileName);
			}
		}
		lastRow = shared.getLastRow();
		List<ResultRow> results = shared.getRows();
		// Client-side filtering applies only to GET calls whose last row carries a filter@client
		// expression, when the command names a Table option and the source is a path.
		if (mode == MODE_GET && results.size() > 0 && !StringUtil.isEmpty(results.get(results.size() - 1).get("filter@client"))) {
			if (!StringUtil.isEmpty(cacheState.getOption("Table")) && source instanceof String) {
				try {
					results = applyFilter(results, parameters, (String) source);
				} catch (Exception ex) {
					throw ex;
				}
			}
		}
		// The collector and runner are cleared after reading the results, so the returned list is
		// the only copy kept.
		shared.clear();
		scriptRunner.reset();
		hasMoreRows = false;
		// hasMoreRows is reset on every call and set only for table-data calls that return more
		// rows than the timeout field allows.
		if (timeout != -1 && results.size() > timeout) {
			if (type == CallType.CALL_TABLE_DATA) {
				hasMoreRows = true;
			}
		}
		return results;
	}

	/**
	 * Applies the filter@client expression from the last row by loading the rows into a
	 * SqlTableManager. When nothing is left and a next-page token exists, it fetches the next
	 * page. That fetch replaces this connection's nextPage and cacheState.
	 */
	private List<ResultRow> applyFilter(List<ResultRow> results, java.util.Hashtable c, String tableName) throws Exception {
		// A separate connection with default properties backs the value provider; it is released
		// in finally whether filtering succeeds or not.
		FreshBooksConnection connection = new FreshBooksConnection();
		try {
			connection.initializeCore();
			if (c == null) {
				c = new java.util.Hashtable();
			}
			ScriptRunner handler = new ScriptRunner(null, null, getFactory());
			ConnectionValueProvider[] providers = new ConnectionValueProvider[1];
			providers[0] = new ConnectionValueProvider(connection);
			handler.setProviders(providers);
			SqlTableManager tableMgr = new SqlTableManager(handler.getContext());
			NextPageState page = new NextPageState();
			// A missing rows@next becomes "", which disables the follow-up fetch below.
			page.next = results.get(results.size() - 1).get("rows@next");
			if (page.next == null) {
				page.next = "";
			}
			c.put("rows@next", page.next);
			page.parameters = c;
			page.source = tableName;
			page.state = cacheState;
			List<ResultRow> filteredRows = applyClientFilter(results, tableMgr, cacheState.getOption("Table"));
			// An empty filtered page does not end paging; the next page is fetched instead.
			if ((filteredRows == null || filteredRows.size() == 0) && !StringUtil.isEmpty(page.next)) {
				filteredRows = fetchNext(page);
			}
			return filteredRows;
		} catch (Exception e) {
			throw e;
		} finally {
			connection.release();
		}
	}

	/**
	 * Hands the rows, the Table option's column schema, the filter text and a type mapper for the
	 * cache driver to fetchPaged, then drops the named table.
	 */
	private List<ResultRow> applyClientFilter(List<ResultRow> results, SqlTableManager manager, String table) throws Exception {
		List<ResultRow> filtered = null;
		filtered = (List) manager.fetchPaged((List) results, (List) getColumnsOf(table), table, results.get(results.size() - 1).get("filter@client"), new TypeMapper(getCacheDriver(), primaryCache.getConnectionString()));
		manager.dropTable(table);
		return filtered;
	}

	/**
	 * Runs script text from the schema store in embedded mode, with the location as the engine's
	 * base path and baseFolder as the script's folder.
	 */
	private void executeScript(String script, String fileName, String baseFolder) throws FunctionException {
		ConnectorSource engine = ((EngineContext) scriptRunner.getContext()).getEngine();
		ScriptLoader loader = new ScriptLoader(null);
		engine.getSettings().embedded = true;
		engine.getSettings().basePath = getLocation();
		loader.setSource(baseFolder, fileName, script, null, null);
		loader.execute(engine);
	}

	private void loadScript(String fileName) throws FunctionException {
		((EngineContext) scriptRunner.getContext()).runFile(fileName);
	}

	public void clearNextPage() {
		nextPage = null;
	}

	String buildConnectionString(boolean cacheString) {
		return buildConnectionStringOpts(cacheString, false);
	}

	/**
	 * Builds "key=value" pairs joined by ";" with each value in double quotes and inner quotes
	 * doubled: timeout 30 and user a"b give timeout="30";user="a""b". Empty values and
	 * connectionobject are skipped. For a cache string, keys starting with "_" and non-cache-key
	 * properties are skipped too.
	 */
	String buildConnectionStringOpts(boolean cacheString, boolean urlEncode) {
		StringBuilder connectionString = new StringBuilder();
		Vector<String> sortedKeys = new Vector<String>();
		String keyStr;
		Enumeration<String> e = properties.keys();

		while (e.hasMoreElements()) {
			keyStr = e.nextElement();
			sortedKeys.add(keyStr);
		}

		// Sorting makes the string independent of Hashtable order, which matters because it keys
		// shared caches.
		Collections.sort(sortedKeys);

		for (int i = 0; i < sortedKeys.size(); i++) {
			String property = sortedKeys.elementAt(i);
			String value = properties.get(property);
			// Properties with empty values are never written, so an empty value and an unset
			// property give the same string.
			if (value.equals("") || property.equals(CONNECTION_OBJECT)) {
				continue;
			}
			// Internal values such as _userconnection and _persist_* entries are left out of cache
			// keys, so connections that differ only in these values share caches.
			if (cacheString && property.startsWith("_")) {
				continue;
			}
			if (cacheString && !isCacheKeyProperty(property)) {
				continue;
			}
			if (urlEncode) {
				value = StringUtil.encodeValue(property, value);
			}
			String cKey = "{0}={1}";
			// Quotes are added after optional encoding, so encoded values are quoted as well.
			value = "\"" + value.replaceAll("\"", "\"\"") + "\"";
			if (connectionString.length() > 0) {
				connectionString.append(";");
			}
			connectionString.append(StringUtil.format(cKey, new String[] {property, value}));
		}
		return connectionString.toString();
	}

	/**
	 * Records the next page when the last row's rows@next is non-empty and differs from the
	 * current token. The token is also written into the shared parameters for the next call. A
	 * missing or repeated token clears paging, so a page is not fetched again.
	 */
	public void saveNextPage(ResultRow lastRow, java.util.Hashtable parameters, String tableName, CacheCommandState state) throws FunctionException {
		String nextLocation = lastRow.get("rows@next");
		// Comparing with the current token stops paging when a script returns the same token
		// twice.
		if (nextLocation != null && !nextLocation.equals("") && (nextPage == null || !nextLocation.equals(nextPage.next))) {
			parameters.put("rows@next", nextLocation);
			NextPageState page = new NextPageState();
			page.next = nextLocation;
			page.parameters = parameters;
			page.state = state;
			page.source = tableName;
			nextPage = page;
		} else {
			nextPage = null;
		}
	}

	public List<ResultRow> getTables(SchemaObjectType type, String name) throws Exception {
		return getTablesFiltered(type, name, false, false);
	}

	public List<ResultRow> getTablesFiltered(SchemaObjectType type, String name, boolean wantAll, boolean ignoreHidden) throws Exception {
		return queryTables(type, name, wantAll, true, ignoreHidden);
	}

	/**
	 * Lists tables or views, optionally matching a name exactly (ignoring case). Sources are tried
	 * in order: the metadata cache, local and embedded scripts, then sys_tables or sys_views.
	 * wantAll returns the raw rows; otherwise it returns standard table rows.
	 */
	public List<ResultRow> queryTables(SchemaObjectType type, String name, boolean wantAll, boolean logOutput, boolean ignoreHidden) throws Exception {
		// The static LOCK serialises table-schema queries across all connections in the process.
		synchronized (LOCK) {
			StringBuffer logbuf = new StringBuffer();
			logbuf.append("Executed table schema query: Table Pattern: [" + name + "], ");
			long startms = System.currentTimeMillis();
			boolean searching = !StringUtil.isEmpty(name);
			List<ResultRow> tableCols = new ArrayList<ResultRow>();
			try {
				java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();

				List<ResultRow> localColumns = new ArrayList<ResultRow>();
				List<String> localNames = new ArrayList<String>();

				//First check in cache
				ResultRow bmsResult = getCachedTable(cacheConnectionString, name, type, schemaCacheDuration);
				// A cached hit is used only when it is visible or hidden rows are wanted. Any
				// usable hit skips all other sources.
				if (bmsResult != null) {
					boolean isHidden = false;
					isHidden = BooleanUtil.parseBoolean(bmsResult.get("IsHidden"));
					if (!isHidden || ignoreHidden) {
						localColumns.add(bmsResult);
						localNames.add(name.toUpperCase());
					}
				}
				// With an empty name, getCachedTable returns null, so listings always take this
				// path.
				if (localColumns.size() <= 0) {
					String scriptName = "";
					String systemTable = "";
					// Only views use sys_views; every other type, tables included, uses
					// sys_tables.
					switch (type) {
						case ST_VIEW:
							scriptName = "sys_views.rsd";
							systemTable = "sys_views";
							break;
						default:
							scriptName = "sys_tables.rsd";
							systemTable = "sys_tables";
							break;
					}
					boolean foundInLocal = false;
					// Every listed row is cached, hidden ones included, before hidden rows are
					// filtered out.
					for (ResultRow column : listTables(type, name)) {
						String tabName = column.get("TableName");
						boolean isHidden = false;
						isHidden = BooleanUtil.parseBoolean(column.get("IsHidden"));
						cacheTable(cacheConnectionString, tabName, column, type, schemaCacheDuration);
						if (isHidden && !ignoreHidden) {
							continue;
						}
						if (tabName == null || tabName.length() <= 0) {
							continue;
						}
						localColumns.add(column);
						localNames.add(tabName.toUpperCase());
					}
					// A name search that finds a local script skips the system script entirely.
					if (searching) {
						if (localNames.size() > 0) {
							// Found name in local metadata.
							foundInLocal = true;
						}
					}
					// The system script runs only when it exists in the data folder or the schema
					// store.
					if (!foundInLocal && (StringUtil.fileExists(StringUtil.combinePath(getDataFolder(), scriptName)) || getSchemaStore().contains(scriptName))) {
						String scriptFile = StringUtil.combinePath(getDataFolder(), scriptName);
						if (searching) {
							parameters.put("TableName", name);
						}
						List<ResultRow> cachedResults = null;
						CacheDbConnection db = null;
						try {
							// With cachemetadata, the cache database table is read first. A failed
							// read or missing rows falls through to running the script, whose
							// results are then stored; storage errors are ignored.
							if (isCacheMetadata()) {
								db = openCacheDb(getCacheDriver(), getCacheConnectionString());
								try {
									cachedResults = readTable(db, systemTable, name);
								} catch (Exception e) {
									cachedResults = null;
								}
							}
							// An empty cached table counts as a miss, so an empty listing is
							// fetched again each time.
							if (cachedResults == null || cachedResults.size() < 1) {
								Operation listOperation = null;
								if (ConfigRegistry.scripts != null && ConfigRegistry.scripts.containsKey(scriptFile)) {
									listOperation = (Operation) ScriptDecoder.decode(ConfigRegistry.scripts.get(scriptFile));
								}
								if (listOperation == null) {
									cachedResults = executeCall(scriptFile, parameters, MODE_GET, CallType.CALL_TABLE_META);
								} else {
									cachedResults = executeScriptCall(listOperation, parameters, MODE_GET, CallType.CALL_TABLE_META);
								}
								if (isCacheMetadata()) {
									try {
										createAndInsert(db, systemTable, cachedResults);
									} catch (Exception ex) {
									}
								}
							}
						} finally {
							closeDb(db);
						}
						// Names already found locally are skipped, so a local script shadows a
						// system-script entry with the same name.
						for (ResultRow column : cachedResults) {
							String colName = column.get("TableName");
							if (colName != null && colName.length() > 0 && !localNames.contains(colName.toUpperCase())) {
								String tabName = column.get("TableName");
								boolean isHidden = false;
								isHidden = BooleanUtil.parseBoolean(column.get("IsHidden"));
								cacheTable(cacheConnectionString, colName, column, type, schemaCacheDuration);
								if (isHidden && !ignoreHidden) {
									continue;
								}
								localNames.add(tabName);
								localColumns.add(column);
							}
						}
					}
				}
				// Names are sorted unless the SortTables setting is off; output follows this
				// order.
				if (ConfigRegistry.settings.getBoolean("SortTables", true) && localNames.size() > 1) {
					Collections.sort(localNames);
				}
				String tableKey = "TableName";
				// For each name, the first row with that name (ignoring case) is emitted, so
				// duplicate rows produce one entry.
				for (String name2 : localNames) {
					for (ResultRow column : localColumns) {
						String tabName = column.get(tableKey);
						if (StringUtil.equalsIgnoreCase(tabName, name2)
								&& (!searching || StringUtil.equalsIgnoreCase(tabName, name))) {
							// wantAll returns the source row as-is; otherwise a standard table row
							// is built with the current catalog and schema.
							if (wantAll) {
								tableCols.add(column);
							}
							else {
								String schema = getSchema();
								if (isUpperCaseIdentifiers()) {
									tabName = (tabName == null) ? null : tabName.toUpperCase();
									schema = (schema == null) ? null : schema.toUpperCase();
								}
								tableCols.add(QueryBuilder.createTable(getCatalog(),
										schema, tabName, type, column.get("Properties")));
							}
							break;
						}
					}
					// A name search stops after the first name that produced output.
					if (searching && tableCols.size() > 0) {
						break;
					}
				}
			} catch (Exception ex) {
				logbuf.append("Error: " + StringUtil.getMessage(ex));
				if (logOutput) {
					logMessage(logbuf.toString(), 0);
				}
				throw ex;
			}
			long endms = System.currentTimeMillis();
			logbuf.append("Success: " + tableCols.size() + " results (" + (endms - startms) + " ms)");
			if (logOutput) {
				logMessage(logbuf.toString(), 1);
			}
			return tableCols;
		}
	}

	public List<ResultRow> getTablesOfType(SchemaObjectType type) throws Exception {
		return listTables(type, null);
	}

	/**
	 * Lists objects of one type from local script files, then from embedded store scripts. Despite
	 * its name, specialType is true for every type except stored procedures. .rsd files are
	 * classified as tables or views by their methods. .rsb files are listed only as procedures.
	 */
	public List<ResultRow> listTables(SchemaObjectType type, String filter) throws Exception {
		boolean specialType = false;
		// parseMethods never returns a procedure type, so procedures come only from the .rsb
		// branch.
		specialType = type != SchemaObjectType.ST_STORED_PROCEDURE;
		List<String> localNames = new ArrayList<String>();
		List<ResultRow> tabs = new ArrayList<ResultRow>();
		List<ResultRow> local = new ArrayList<ResultRow>();
		if (getLocation() != null && getLocation() != "") {
			local = listScriptFiles();
		}
		boolean searching = false;
		boolean found = false;
		searching = !StringUtil.isEmpty(filter);
		// With a filter, the loop stops at the first file whose name matches, even when that file
		// is of another type, and embedded scripts are then skipped.
		for (int d = 0; d < local.size(); d++) {
			ResultRow column = local.get(d);
			String name = stripExtension(column.get("rsb:filename"));
			if (searching && !name.toLowerCase().equals(filter.toLowerCase())) {
				continue;
			}
			if (name != null && isUpperCaseIdentifiers()) {
				name = name.toUpperCase();
			}
			boolean isRsd = hasRsdExtension(column.get("rsb:filename"));
			// An .rsd script is listed only when its declared methods give exactly the requested
			// type.
			if (specialType && isRsd) {
				SchemaObjectType stype = parseMethods(column.get("rsb:methods"));
				ResultRow row = MetadataRowFactory.create();
				if (type == stype) {
					localNames.add(name.toUpperCase());
					row.set("TableName", name);
					row.set("Properties", column.get("rsb:properties"));
					tabs.add(row);
				}

			}
			else if (!specialType && !isRsd) {
				// For procedures, every local .rsb file counts.
				ResultRow row = MetadataRowFactory.create();
				localNames.add(name.toUpperCase());
				row.set("TableName", name);
				row.set("Properties", column.get("rsb:properties"));
				tabs.add(row);
			}
			// Reached only for a name match, because non-matching names were skipped above.
			if (searching) {
				found = true;
				break;
			}
		}
		// Embedded scripts are consulted only when no local file matched.
		if (!found) {
			List<ResultRow> localCols = listEmbeddedInfoItems(filter);
			for (int x = 0; x < localCols.size(); x++) {
				String embeddedName = localCols.get(x).get("embeddedname");
				String tabNameTemp = stripExtension(embeddedName);
				if (tabNameTemp != null && isUpperCaseIdentifiers()) {
					tabNameTemp = tabNameTemp.toUpperCase();
				}
				// Embedded names already listed locally are skipped, and so are SYS_ scripts.
				if (!localNames.contains(stripExtension(embeddedName.toUpperCase())) && !embeddedName.toUpperCase().startsWith("SYS_")) {

					if (specialType && embeddedName.endsWith(".RSD")) {
						ResultRow row = MetadataRowFactory.create();
						SchemaObjectType stype = parseMethods(localCols.get(x).get("info:methods"));
						if (type == stype) {
							localNames.add(stripExtension(embeddedName).toUpperCase());

							row.set("TableName", tabNameTemp);
							row.set("Properties", localCols.get(x).get("info:properties"));
							tabs.add(row);
						}
					} else if (!specialType && !embeddedName.endsWith(".RSD")) {
						ResultRow row = MetadataRowFactory.create();
						localNames.add(stripExtension(embeddedName).toUpperCase());
						row.set("TableName", tabNameTemp);
						row.set("Properties", localCols.get(x).get("info:properties"));
						tabs.add(row);
					}
				}
			}
		}
		return tabs;
	}

	private List<ResultRow> getAllInfoItems() throws Exception {
		return listEmbeddedInfoItems(null);
	}

	/**
	 * Runs every store script in info mode and records its first info row. Each row is tagged with
	 * an embeddedname made from info:name without spaces plus ".RSD" or ".RSB". A script that
	 * returns no info row is an error. A filter stops after the first matching name.
	 */
	private List<ResultRow> listEmbeddedInfoItems(String filter) throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		ScriptRegistry registry = getSchemaStore();
		List<ResultRow> tables = new ArrayList<ResultRow>();
		String[] scripts = registry.getScriptNames();
		parameters.put("@info", "1");
		boolean searching = false;
		searching = !StringUtil.isEmpty(filter);
		for (String scriptName : scripts) {
			String tname = stripExtension(scriptName);
			if (searching && !tname.toLowerCase().equals(filter.toLowerCase())) {
				continue;
			}
			List<ResultRow> columns = null;
			// One script run per store script, so an unfiltered listing costs one call for each
			// embedded script.
			columns = executeCall(scriptName, parameters, MODE_POST, CallType.CALL_INFO);
			if (columns.size() > 0) {
				ResultRow column = columns.get(0);
				String title = column.get("info:name").replace(" ", "");
				String value = null;
				// The check is case-sensitive: only names ending in uppercase ".RSD" are tagged as
				// .RSD.
				if (scriptName.endsWith(".RSD")) {
					value = title + ".RSD";
				} else {
					value = title + ".RSB";
				}
				column.set("embeddedname", value);
				tables.add(column);
			} else {
				throw ErrorFactory.create("ConnectionException", "Unable to get the info item.", new Object[0]);
			}
			// When a filter is given, the first script with the matching name ends the loop.
			if (searching) {
				// One was found. Don't check the rest.
				break;
			}
		}
		return tables;
	}

	/**
	 * Removes the last extension only: "a.b.rsd" gives "a.b". A name starting with its only dot,
	 * such as ".rsd", is kept whole.
	 */
	private String stripExtension(String filter) {
		int index = filter.lastIndexOf('.');
		String noExtension;
		// index > 0 keeps a leading dot from producing an empty name.
		if (index > 0) {
			noExtension = filter.substring(0, index);
		} else {
			noExtension = filter;
		}
		return noExtension;
	}

	/**
	 * Classifies a script by its methods. No methods or just "GET" gives a view. Several methods
	 * including GET, such as "GET, POST, MERGE, DELETE", give a table. Any list without GET is an
	 * error.
	 */
	private SchemaObjectType parseMethods(String methods) throws FunctionException {
		Vector<String> methodList = new Vector<String>();
		String[] methodArray;
		SchemaObjectType sptype = SchemaObjectType.ST_VIEW;
		if (methods == null || methods.equals("")) {
			sptype = SchemaObjectType.ST_VIEW;
		} else if (!methods.contains(",")) {
			if (methods.equalsIgnoreCase("GET")) {
				sptype = SchemaObjectType.ST_VIEW;
			} else {
				throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.",
						new Object[] {methods});
			}
		} else {
			// Methods are uppercased, so "get" and "GET" are treated alike.
			methodArray = StringUtil.split(methods, true, ", ");
			for (String p : methodArray) {
				methodList.add(p.toUpperCase());
			}
			if (methodList.contains("GET")) {
				if (methodList.size() > 1) {
					sptype = SchemaObjectType.ST_TABLE;
				} else {
					sptype = SchemaObjectType.ST_VIEW;
				}
			} else {
				throw ErrorFactory.create("ConnectionException", "Invalid method {0} found in the script.",
						new Object[] {methods});
			}
		}
		return sptype;
	}

	/**
	 * Lists the .rsb and .rsd files in the script folder, excluding sys_ files, and loads each one
	 * to record its declared methods and properties. With a schema override, the folder of the
	 * data folder is used; otherwise the folder of the location.
	 */
	private List<ResultRow> listScriptFiles() throws Exception {
		String schema = getSchemaOverride();
		String path;
		// An empty folder path yields an empty list without touching the file system.
		if (!StringUtil.isEmpty(schema)) {
			path = StringUtil.getFolder(getDataFolder());
		}
		else {
			path = StringUtil.getFolder(getLocation());
		}
		List<ResultRow> programs = new ArrayList<ResultRow>();
		if (path == null || path.equals("")) {
			return programs;
		}
		File dir = new File(path);
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName().toLowerCase();
			// Names are compared in lowercase, so extensions and the sys_ prefix match in any
			// case.
			if (name.endsWith(".rsb") || name.endsWith(".rsd")) {
				if (!name.startsWith("sys_")) {
					ResultRow row = MetadataRowFactory.create();
					row.set("rsb:fullpath", files[i].getAbsolutePath());
					row.set("rsb:filename", files[i].getName());
					programs.add(row);
				}
			}
		}
		// Each script is fully loaded just to read its info block, so listing costs one load per
		// file.
		for (ResultRow program : programs) {
			String fullpath = program.get("rsb:fullpath");
			ScriptLoader loader = new ScriptLoader(fullpath);
			loader.load();
			OperationDescriptor opDesc = loader.document.getInfo();
			if (opDesc != null) {
				program.set("rsb:methods", opDesc.methods);
				program.set("rsb:properties", opDesc.properties);
			}
		}
		return programs;
	}

	public List<ResultRow> getColumnsOf(String procedure) throws Exception {
		return getColumnSchema(procedure, SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA);
	}

	/**
	 * Pseudo-columns come from the script's INPUT columns when the schema comes from script info,
	 * or from the PseudoColumns setting as string columns when it comes from column lists.
	 */
	public List<ResultRow> getPseudoColumnsOf(String procedure) throws Exception {
		QueryBuilderMode builderMode = QueryBuilder.getColumnSource(getDataFolder(), getSchemaStore(), procedure);
		List<ResultRow> pseudoColumns = new ArrayList<ResultRow>();
		// "*=*" asks filterColumns for every pseudo-column, wildcard names included.
		if (builderMode == QueryBuilderMode.FROM_SCRIPTINFO) {
			for (ResultRow column : getColumnsFor(procedure, "*=*")) {
				if ("INPUT".equals(column.get("info:type").toUpperCase())) {
					pseudoColumns.add(column);
				}
			}
		} else if (builderMode == QueryBuilderMode.FROM_COLUMNS) {
			// The procedure and column names are uppercased together so the rows agree with other
			// metadata under UpperCaseIdentifiers.
			if (procedure != null && isUpperCaseIdentifiers()) {
				procedure = procedure.toUpperCase();
			}
			for (String name : StringUtil.split(ConfigRegistry.settings.getString("PseudoColumns"), true, ',')) {
				if (name != null && isUpperCaseIdentifiers()) {
					name = name.toUpperCase();
				}
				pseudoColumns.add(QueryBuilder.createPseudoColumn(getCatalog(), getSchema(), procedure, name, 0, "string", false, false));
			}
		}
		return pseudoColumns;
	}

	/**
	 * Maps the numeric schema mode to a schema type and returns that schema.
	 */
	public List<ResultRow> getColumnsByMode(String procedure, int mode) throws Exception {
		SchemaQueryFactory.SchemaType type = SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA;
		if (mode == SCHEMA_ADO_NET) {
			type = SchemaQueryFactory.SchemaType.ADO_NET_SCHEMA;
		} else if (mode == SCHEMA_SYS_SCRIPT) {
			type = SchemaQueryFactory.SchemaType.SYS_SCRIPT_SCHEMA;
		}
		return getColumnSchema(procedure, type);
	}

	public List<ResultRow> getColumnSchema(String table, SchemaQueryFactory.SchemaType type) throws Exception {
		return queryColumnSchema(table, type, false, true /*logOutput*/);
	}

	/**
	 * Returns a table's columns. Sys-script callers get the raw rows; others get normalised rows
	 * when the schema comes from sys_tablecolumns, or the script-info rows as they are. The raw
	 * rows are also stored in cacheState by lowercase table name. An empty result is an error.
	 */
	public List<ResultRow> queryColumnSchema(String table, SchemaQueryFactory.SchemaType type, boolean ignoreHidden, boolean logOutput) throws Exception {
		// The per-table lock lets different tables load in parallel while the same table loads
		// once at a time.
		synchronized (getLock(table)) {
			StringBuffer logbuf = new StringBuffer();
			logbuf.append("Executed column schema query: [" + table + "]. ");
			long startms = System.currentTimeMillis();
			List<ResultRow> filteredColumns = null;
			List<ResultRow> columns = new ArrayList<ResultRow>();
			new ArrayList<ResultRow>();
			try {
				QueryBuilderMode builderMode = QueryBuilder.getColumnSource(getDataFolder(), getSchemaStore(), table);
				// Every lookup first expires shared-cache entries older than two hours, plus the
				// instance cache.
				expireCaches(DEFAULT_CACHE_SECONDS);
				// The cache holds the raw rows, so normalisation runs again on each call, even for
				// cached hits.
				List<ResultRow> results = getCachedColumns(cacheConnectionString, table, schemaCacheDuration);
				if (results != null) {
					columns = results;
				} else {
					// FROM_COLUMNS reads sys_tablecolumns; FROM_SCRIPTINFO reads the table's own
					// script info.
					if (builderMode == QueryBuilderMode.FROM_COLUMNS) {
						results = getTableColumns(table);
					} else if (builderMode == QueryBuilderMode.FROM_SCRIPTINFO) {
						results = getColumns(table);
					} else if (builderMode == QueryBuilderMode.FROM_DATA) {
					}
					cacheColumns(cacheConnectionString, table, results, schemaCacheDuration);
				}

				// Sys-script callers receive the same rows that were cached, without
				// normalisation.
				if (type == SchemaQueryFactory.SchemaType.SYS_SCRIPT_SCHEMA) {
					filteredColumns = results;
				} else {
					if (builderMode == QueryBuilderMode.FROM_COLUMNS) {
						columns = normalizeColumnsFlag(table, results, ignoreHidden);
					} else if (builderMode == QueryBuilderMode.FROM_SCRIPTINFO) {
						columns = results;
					}
					filteredColumns = columns;
				}
				// Raw rows are stored for the command so later steps can reuse them without
				// another lookup.
				if (cacheState != null) {
					cacheState.tableColumns.put(table.toLowerCase(), results);
				}
				// A table with no columns is reported as an error rather than returned as an empty
				// list.
				if (filteredColumns.size() <= 0) {
					throw ErrorFactory.create("ConnectionException", "Unable to retrieve columns for table [{0}].", new Object[] {table});
				}
			} catch (Exception ex) {
				logbuf.append("Error: " + StringUtil.getMessage(ex));
				if (logOutput) {
					logMessage(logbuf.toString(), 0);
				}
				throw ex;
			}

			long endms = System.currentTimeMillis();
			logbuf.append("Success: " + filteredColumns.size() + " results (" + (endms - startms) + " ms)");
			if (logOutput) {
				logMessage(logbuf.toString(), 1);
			}
			return filteredColumns;
		}
	}

	/**
	 * Returns rows for key columns and for columns with a References value of the form
	 * "Table.Column". A reference without a dot is an error.
	 */
	public List<ResultRow> getKeyColumns(String table, SchemaQueryFactory.SchemaType type) throws Exception {
		List<ResultRow> columns = getColumnSchema(table, type);
		List<ResultRow> keys = new ArrayList<ResultRow>();
		for (int i = 0; i < columns.size(); i++) {
			ResultRow col = columns.get(i);
			boolean isKey = false;
			isKey = StringUtil.toBoolean(col.get("IsKey"), false);
			String refs = col.get("References");
			boolean isRef = !StringUtil.isEmpty(refs);
			// The reference must name both a table and a column.
			if (isRef && refs.indexOf('.') == -1) {
				String m = "Reference (" + refs + ") doesn't contain tablename and colname.";
				throw ErrorFactory.create("ConnectionException", "Reference [{0}] does not contain table name and column name.", new Object[] {refs});
			}
			if (isKey || isRef) {
				ResultRow key = MetadataRowFactory.create();
				key.set("TABLE_CAT", col.get("TABLE_CAT"));
				key.set("TABLE_SCHEM", col.get("TABLE_SCHEM"));
				key.set("TableName", col.get("TableName"));
				key.set("ColumnName", col.get("ColumnName"));
				key.set("TABLE_NAME", col.get("TableName"));
				key.set("COLUMN_NAME", col.get("ColumnName"));
				key.set("IsKey", col.get("IsKey"));
				if (isRef) {
					key.set("IsForeignKey", "True");
					key.set("References", refs);
					// "Customers.Id" gives ReferencedTableName "Customers" and
					// ReferencedColumnName "Id"; any parts after the second dot are ignored.
					key.set("ReferencedTableName", StringUtil.split(refs, '.')[0]);
					key.set("ReferencedColumnName", StringUtil.split(refs, '.')[1]);
				}
				keys.add(key);
			}
		}
		return keys;
	}

	public List<ResultRow> normalizeColumns(String table, List<ResultRow> columns) throws FunctionException {
		return normalizeColumnsFlag(table, columns, false);
	}

	/**
	 * Turns raw sys_tablecolumns rows into standard column rows. Types go through ignoretypes;
	 * size and scale are resolved. Hidden or non-normalised columns are dropped unless
	 * ignoreHidden is set. Ordinals count only kept columns.
	 */
	public List<ResultRow> normalizeColumnsFlag(String table, List<ResultRow> columns, boolean ignoreHidden) throws FunctionException {
		List<ResultRow> results = new ArrayList<ResultRow>();
		int ordinal = 0;
		boolean supportsMultipleSchemas = ConfigRegistry.settings.getBoolean("SupportsMultipleSchemas");
		boolean normalize = isNormalizeSchema();
		for (int i = 0; i < columns.size(); i++) {
			ResultRow col = columns.get(i);
			// Ignored types are mapped to string before the size and scale are resolved against
			// the mapped type.
			String mappedType = mapIgnoredType(col.get("SystemDataType"));
			// Scale is read from DECIMAL_DIGITS, then NumericScale, then scale.
			String scale = col.get("DECIMAL_DIGITS");
			if (scale == null) {
				scale = col.get("NumericScale");
			}
			if (scale == null) {
				scale = col.get("scale");
			}
			String colSize = resolveColumnSize(col.get("ColumnSize"), mappedType);
			String newScale = resolveScale(colSize, scale, mappedType);
			// Nullability is read from IsNullable, then IS_NULLABLE.
			String nullable = col.get("IsNullable");
			if (nullable == null) {
				nullable = col.get("IS_NULLABLE");
			}
			String tableName = table;
			// With multiple schemas, each row may name its own table; rows without a name keep the
			// requested table.
			if (supportsMultipleSchemas) {
				tableName = col.get("TableName");
				if (StringUtil.isEmpty(tableName)) {
					tableName = table;
				}
			}
			String dbgen = col.get("IsOwnedByDB");
			boolean hidden = false;
			hidden = StringUtil.toBoolean(col.get("IsHidden"), false);

			// Only an explicit normalized value of false hides a column, and only when
			// normalizeschema is on.
			if (!hidden && normalize) {
				String nm = col.get("Normalized");
				if (!StringUtil.isEmpty(nm)) {
					boolean isNormalized = StringUtil.toBoolean(nm, true);
					if (!isNormalized) {
						hidden = true;
					}
				}
			}

			// either filter out the hidden columns or
			// return all the columns if ignorehidden is true
			if (!ignoreHidden && hidden) {
				// Skipped columns do not advance the ordinal.
				continue;
			}

			String cname = col.get("ColumnName");

			if (isUpperCaseIdentifiers()) {
				cname = cname == null ? null : cname.toUpperCase();
				tableName = tableName == null ? null : tableName.toUpperCase();
			}
			// IsDBGenerated feeds the boolean flag, and IsOwnedByDB is passed separately as text.
			ResultRow ncol = QueryBuilder.createColumn(getCatalog(), getSchema(), tableName, cname, colSize, ordinal++,
				mappedType, StringUtil.toBoolean(col.get("IsKey"), false), StringUtil.toBoolean(col.get("IsReadOnly"), false), nullable, col.get("Description"), col.get("Properties"), newScale,
				StringUtil.toBoolean(col.get("IsDBGenerated"), false), dbgen, hidden);
			// With multiple schemas, the row's own table, catalog and schema names override those
			// computed above when present.
			if (supportsMultipleSchemas == true) {
				copyField(col, ncol, "TableName");
				copyField(col, ncol, "TABLE_CAT");
				copyField(col, ncol, "TABLE_SCHEM");
			}
			ncol.set("References", col.get("References"));
			results.add(ncol);
		}
		return results;
	}

	/**
	 * Null source values are skipped, so the target keeps whatever it already had.
	 */
	private static void copyField(ResultRow source, ResultRow target, String key) throws FunctionException {
		String value = source.get(key);
		if (value != null) {
			target.set(key, value);
		}
	}

	/**
	 * Reads sys_tablecolumns rows for one table. With cachemetadata, the cache database table is
	 * read first. When that gives nothing and the connection is not offline, the script runs and
	 * its rows replace the table's cached entries. Cache errors are ignored.
	 */
	public List<ResultRow> getTableColumns(String tableName) throws Exception {
		List<ResultRow> results = new ArrayList<ResultRow>();
		String filePath = StringUtil.combinePath(getDataFolder(), "sys_tablecolumns.rsd");
		java.util.Hashtable<String, String> p = new java.util.Hashtable<String, String>();
		p.put("TableName", tableName);
		CacheDbConnection db = null;
		try {
			// A failed cache read leaves the results empty, which falls through to the script.
			if (isCacheMetadata()) {
				db = openCacheDb(getCacheDriver(), getCacheConnectionString());
				try {
					results = readTable(db, "sys_tablecolumns", tableName);
				} catch (Exception e) {
				}
			}
			// Offline connections never run the script, so they return only cached rows.
			if ((results == null || results.size() == 0) && !isOffline()) {
				Operation op = null;
				if (ConfigRegistry.scripts != null && ConfigRegistry.scripts.containsKey(filePath)) {
					op = (Operation) ScriptDecoder.decode(ConfigRegistry.scripts.get(filePath));
				}
				if (op == null) {
					results = executeCall(filePath, p, MODE_GET, CallType.CALL_TABLE_META);
				} else {
					results = executeScriptCall(op, p, MODE_GET, CallType.CALL_TABLE_META);
				}
				// Each row is stamped with tablename so replaceTable can later delete just this
				// table's rows.
				if (isCacheMetadata()) {
					for (ResultRow row : results) {
						row.set("tablename", tableName);
					}
					try {
						replaceTable(db, "sys_tablecolumns", results, tableName);
					} catch (Exception ex) {
					}
				}
			}
		} finally {
			closeDb(db);
		}
		return results;
	}

	/**
	 * Runs sys_disconnect when it exists. A failure is logged and ends the method without an
	 * exception, so close can still release resources.
	 */
	private void executeDisconnect() throws Exception {
		StringBuffer logBuffer = new StringBuffer();
		logBuffer.append("Executed sys_disconnect: ");
		long start = System.currentTimeMillis();
		String disconnectScript = "sys_disconnect.rsd";
		ScriptRegistry registry = null;
		registry = getSchemaStore();
		if (StringUtil.fileExists(StringUtil.combinePath(getDataFolder(), disconnectScript)) || registry.contains(disconnectScript)) {
			String disconnectPath = StringUtil.combinePath(getDataFolder(), disconnectScript);
			java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
			Operation disconnectOperation = null;
			if (ConfigRegistry.scripts != null && ConfigRegistry.scripts.containsKey(disconnectPath)) {
				disconnectOperation = (Operation) ScriptDecoder.decode(ConfigRegistry.scripts.get(disconnectPath));
			}
			// The success line is written only when the script is absent or ran without error.
			try {
				if (disconnectOperation == null) {
					executeCall(disconnectPath, parameters, MODE_GET, CallType.CALL_DISCONNECT);
				} else {
					executeScriptCall(disconnectOperation, parameters, MODE_GET, CallType.CALL_DISCONNECT);
				}
			} catch (Exception ex) {
				logBuffer.append(" Error: " + StringUtil.getMessage(ex));
				logMessage(logBuffer.toString(), 0);
				return;
			}
		}
		long end = System.currentTimeMillis();
		logBuffer.append("Success: (" + (end - start) + " ms)");
		logMessage(logBuffer.toString(), 4);
	}

	private void closeDb(CacheDbConnection db) throws SQLException {
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Replaces one table's rows in a cache table: deletes the rows whose tablename equals
	 * filterTableName, then inserts records. It returns false for missing inputs or on any error.
	 */
	protected boolean replaceTable(CacheDbConnection db, String tableName, List<ResultRow> records, String filterTableName) {
		boolean success = false;
		if (db == null || records == null || records.size() == 0 || tableName == null || tableName.equals("")) {
			return success;
		}
		// The filter name gets the same case rule as stored identifiers, so it matches the stored
		// values.
		if (getBooleanProperty("storesuppercaseidentifiers", false)) {
			filterTableName = filterTableName.toUpperCase();
		}
		if (getBooleanProperty("storeslowercaseidentifiers", false)) {
			filterTableName = filterTableName.toLowerCase();
		}
		try {
			// Nothing is deleted when the table does not exist yet; createAndInsert creates it.
			if (CacheDbUtil.tableExists(db, tableName)) {
				if (filterTableName != null && filterTableName.length() > 0) {
					// Single quotes are doubled so a name such as O'Brien stays one SQL string
					// literal.
					filterTableName = "tablename = '" + filterTableName.replace("'", "''") + "'";
				}
				String deleteCommand = StringUtil.format("DELETE FROM {0} WHERE ({1})", new String[] {db.quoteIdentifier(tableName), filterTableName});
				CacheDbUtil.executeSql(db, deleteCommand);
			}
			success = createAndInsert(db, tableName, records);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Creates the cache table if needed and inserts every record. On any failure it drops the
	 * table and returns false, so a half-written table is not kept.
	 */
	private boolean createAndInsert(CacheDbConnection db, String tableName, List<ResultRow> records) throws SQLException {
		if (getBooleanProperty("storesuppercaseidentifiers", false)) {
			tableName = tableName.toUpperCase();
		} else if (getBooleanProperty("storeslowercaseidentifiers", false)) {
			tableName = tableName.toLowerCase();
		}
		boolean success = false;
		db.ensureOpen();
		if (db == null || records == null || records.size() == 0 || tableName == null || tableName.equals("")) {
			return success;
		}
		try {
			String createStmt = "";
			String insertReplaceStmt = "";
			String insertReplaceParams = "";
			//Match column order
			Vector<String> columnNames = new Vector<String>();
			// The columns come from the first record's keys. Every column is stored as the
			// database's string type with size 2000, and later records are read by the same names
			// in the same order.
			for (String columnName : (records.get(0)).getKeys()) {
				if (!insertReplaceStmt.equals("")) {
					createStmt += ",";
					insertReplaceStmt += ",";
					insertReplaceParams += ",";
				}
				columnNames.add(columnName);
				// All columns are text, so values keep the form the scripts returned them in.
				createStmt += db.quoteIdentifier(columnName) + " " + db.getTypeName("string", 2000);
				insertReplaceStmt += db.quoteIdentifier(columnName);
				insertReplaceParams += "?";
			}
			String insertStmt = "INSERT INTO " + db.quoteIdentifier(tableName) + " (" + insertReplaceStmt + ") VALUES (" + insertReplaceParams + ")";
			createStmt = "CREATE TABLE " + db.quoteIdentifier(tableName) + " (" + createStmt + ")";
			try {
				// An existing table is reused, so its columns must match the first record's keys.
				if (!CacheDbUtil.tableExists(db, tableName)) {
					CacheDbUtil.executeSql(db, createStmt);
				}
				for (ResultRow record : records) {
					Vector<String> params = new Vector<String>();
					for (int i = 0; i < columnNames.size(); i++) {
						params.add(record.get(columnNames.get(i)));
					}
					CacheDbUtil.executeUpdate(db, insertStmt, params);
				}
			} catch (Throwable th) {
				throw th;
			}
			success = true;
		} catch (Exception e) {
			// Dropping the table after a failure makes the next read a miss and forces a fresh
			// fetch.
			if (db != null) {
				CacheDbUtil.dropTable(db, tableName);
			}
		}
		return success;
	}

	/**
	 * Reads a cache table into multi-value rows, optionally only the rows whose tablename column
	 * equals the pattern. It returns null when the table name or db is missing, and an empty list
	 * when the table does not exist.
	 */
	private List<ResultRow> readTable(CacheDbConnection db, String tableName, String tableNamePattern) {
		List<ResultRow> results = new ArrayList<ResultRow>();
		// A null result differs from an empty list; callers treat both as a miss.
		if (tableName == null || tableName.length() == 0 || db == null) {
			return null;
		}
		if (tableNamePattern == null) {
			tableNamePattern = "";
		}
		if (getBooleanProperty("storesuppercaseidentifiers", false)) {
			tableName = tableName.toUpperCase();
			tableNamePattern = tableNamePattern.toUpperCase();
		} else if (getBooleanProperty("storeslowercaseidentifiers", false)) {
			tableName = tableName.toLowerCase();
			tableNamePattern = tableNamePattern.toLowerCase();
		}
		try {
			if (CacheDbUtil.tableExists(db, tableName)) {
				String where = tableNamePattern;
				// The pattern gets the same case rule as the stored names, and single quotes in it
				// are doubled.
				if (where != null && where.length() > 0) {
					where = db.quoteIdentifier("tablename") + "= '" + where.replace("'", "''") + "'";
				}
				db.execute(CacheDbUtil.buildSelect(db, tableName, where), false);
				db.openResults();
				while (db.next()) {
					RowData r = new RowData(new ResultNode());
					r.setMultiValue(true);
					ResultRow record = r;
					int columnCount = db.getColumnCount();
					for (int index = 0; index < columnCount; index++) {
						Object value = db.getValue(index);
						// Null database values become "", so every column has a string value.
						if (value == null) {
							value = "";
						}
						record.set(db.getColumnName(index), value.toString());
					}
					results.add(record);
				}
			}
		} catch (Exception e) {
			// A read error clears the partial results and drops the table, so the next call
			// fetches the data again.
			results.clear();
			try {
				CacheDbUtil.dropTable(db, tableName);
			} catch (Exception e1) {
			}
		}
		return results;
	}

	/**
	 * Connection failures give null. readTable returns null for a null db, so callers fall back to
	 * running scripts.
	 */
	private CacheDbConnection openCacheDb(String driver, String connString) {
		CacheDbConnection db;
		try {
			db = CacheDbUtil.connect(driver, connString, buildCacheOptions());
		} catch (Exception ex) {
			db = null;
		}
		return db;
	}

	/**
	 * Wraps initializeCore with logging. The connection string is logged with URL-encoded values
	 * both on failure and on success.
	 */
	public void initialize() throws Exception {
		StringBuilder logMessageBuffer = new StringBuilder();
		try {
			initializeCore();
		} catch (Exception e) {
			logMessageBuffer.append("Failed to open FreshBooks connection. Version: [5816].");
			if (!StringUtil.isEmpty(edition)) {
				logMessageBuffer.append(" Edition: [" + edition + "].");
			}
			logMessage(logMessageBuffer.toString(), 0);
			logMessage("Connection String: " + buildConnectionStringOpts(false, true), 0);
			throw e;
		}
		logMessageBuffer.append("Opened FreshBooks connection. Version: [5816].");
		if (!StringUtil.isEmpty(edition)) {
			logMessageBuffer.append(" Edition: [" + edition + "].");
		}
		logMessage(logMessageBuffer.toString(), 1);
		logMessage("Connection String: " + buildConnectionStringOpts(false, true), 1);
	}

	/**
	 * Steps that read properties must run after applySettings. The script runner must exist before
	 * addDynamicProperties runs sys_connect. The cache connection string is built after settings
	 * load and before the caches that it keys. The connection registers itself only after
	 * everything else has succeeded.
	 */
	public void initializeCore() throws Exception {
		validateLocation();
		metadataFactory = new SchemaQueryFactory(this);
		oauthHandler = new OAuthManager(this);
		// Nested settings strings are expanded first, so the steps below see their values.
		applySettings();
		StringUtil.setCulture(getPropertyOrDefault("ClientCulture", ""));
		// Logging is set up before runtime settings load, so logfile and verbosity values from
		// that file do not change the sink.
		initLogSink();
		loadRuntimeSettings();
		// The script runner is created before addDynamicProperties because that step runs
		// sys_connect.
		initScriptRunner();
		addDynamicProperties();
		getVerbosity();
		String driver = getCacheDriver();
		String connectionString = getCacheConnectionString();
		// Only the Derby driver can derive a connection string from a location; any other driver
		// needs cacheconnection.
		if (!driver.equalsIgnoreCase("org.apache.derby.jdbc.EmbeddedDriver")
				&& StringUtil.isEmpty(connectionString)) {
			// If not using the default, make sure there's a cache connection string specified
			throw ErrorFactory.create("ConnectionException", "The Cache Connection property was not set.", new Object[0]);
		}
		if (!StringUtil.isEmpty(connectionString)) {
			primaryCache = openConnection();
		}
		// From here on, putProperty rebuilds this string on every change, so the catalog and
		// schema set below are included.
		cacheConnectionString = buildConnectionString(true);
		queryProcessor = new CommandTarget(this);
		// The query engine is created only when the QueryProcessor setting is non-empty.
		if (!ConfigRegistry.settings.getString("QueryProcessor").equals("")) {
			queryEngine = QueryRegistry.first().create(properties);
			queryEngine.setConnection(this);
			queryEngine.owner = this;
			queryEngine.open();
		}
		// Setup the connection pool if pooling is enabled
		if (ConfigRegistry.settings.getBoolean("UseConnectionPooling")) {
			// Pool connection errors are suppressed only when OpenConnectionInQuiet is set.
			try {
				connectPool();
			} catch (Exception e) {
				boolean ignoreErr = getBooleanProperty("OpenConnectionInQuiet", false);
				if (!ignoreErr) {
					throw e;
				}
			}
		}
		// Catalog and schema are resolved after the connection exists, because they may come from
		// sys scripts.
		initCatalog();
		initSchema();
		// Query Cache.
		String cacheInterval = getProperty("querycache");
		// A non-numeric querycache is an error; a value above zero attaches the shared QueryCache
		// for this cache string, creating it if needed.
		if (cacheInterval != null && cacheInterval.length() > 0) {
			queryCacheSeconds = 0;
			try {
				queryCacheSeconds = Integer.parseInt(cacheInterval);
			} catch (Exception ex) {
				throw ErrorFactory.create("ConnectionException", "The QueryCache property requires a numeric value.", new Object[0]);
			}
			if (queryCacheSeconds > 0) {
				queryResultCache = QueryCache.get(cacheConnectionString);
				if (queryResultCache == null) {
					queryResultCache = QueryCache.create(cacheConnectionString);
				}
			}
		}
		// Schema Cache.
		String schemaInterval = getProperty("schemacacheduration");
		// A non-numeric schemacacheduration is an error; 0 switches lookups to the per-instance
		// cache.
		if (schemaInterval != null && schemaInterval.length() > 0) {
			schemaCacheDuration = 0;
			try {
				schemaCacheDuration = Integer.parseInt(schemaInterval);
			} catch (Exception ex) {
				throw ErrorFactory.create("ConnectionException", "The SchemaCacheDuration property requires an integer value.", new Object[0]);
			}
		}

		if (properties.containsKey("emptyvaluemode")) {
			emptyValueMode = ValueMode.parseEmptyValueMode(properties.get("emptyvaluemode"));
		}
		if (properties.containsKey("nullvaluemode")) {
			nullValueMode = ValueMode.parseNullValueMode(properties.get("nullvaluemode"));
		}

		// maxconnections sets a registry-wide limit, not one for this connection only.
		String maxConnections = properties.get("maxconnections");
		if (maxConnections != null && maxConnections.length() > 0) {
			try {
				Integer maxConnNum = Integer.valueOf(Integer.parseInt(maxConnections));
				ConnectionRegistry.setMaxConnections(maxConnNum.intValue());
			} catch (Exception e) {
				throw ErrorFactory.create("ConnectionException", "The MaxConnections property requires an integer value.", new Object[0]);
			}
		}
		// Identity resolution needs supportenhancedsql from the loaded properties.
		initIdentity();
		boolean justSchemaQuery = ConfigRegistry.settings.getBoolean("UseOAuthForSchemaQuery");
		// With UseOAuthForSchemaQuery, a due token is refreshed at open time, before schema calls
		// need it.
		if (oauthHandler.shouldRefresh() && justSchemaQuery) {
			oauthHandler.refresh();
			logMessage("_persist_oauthaccesstoken: [*****], _persist_oauthaccesstokensecret: [*****], _persist_token_timestamp: ["
					+ getProperty("_persist_token_timestamp") + "], _persist_oauthexpiresin: ["
					+ getProperty("_persist_oauthexpiresin") + "], _persist_oauthrefreshtoken: [*****]", 5);

		}
		// Register connection. From this point on, this connection is available.
		ConnectionRegistry.getInstance().register(instanceId, this);
		// isOpen is set only after registration, so close runs disconnect and release only for
		// fully opened connections.
		isOpen = true;
		// The id was normally set in the constructor. It is set again here only when release
		// cleared the property table.
		if (getProperty(USER_CONNECTION) == null) {
			setProperty(USER_CONNECTION, nextConnectionId());
		}
	}

	/**
	 * When no catalog is set, the first row's "name" from sys_catalogs is used, or the default
	 * catalog when the script is missing, fails or returns nothing. The value is stored under the
	 * property named by CatalogProperty, or "catalog".
	 */
	private void initCatalog() throws FunctionException {

		String catalog = null;

		// An existing catalog, even one set through a custom property, is left unchanged.
		if (StringUtil.isEmpty(getCatalog())) {
			List<ResultRow> catalogs = null;

			try {
				// Script errors are swallowed so that a missing or failing sys_catalogs falls back
				// to the default.
				catalogs = runSysScript("sys_catalogs.rsd", (java.util.Hashtable) null);
			} catch (Exception e) {
				// pass-through
			}

			// Use the first catalog that sys_catalogs.rsd returns.
			if (catalogs != null && catalogs.size() > 0) {
				catalog = catalogs.get(0).get("name");

			} else {
				catalog = "Acme";
			}
		}

		if (catalog != null) {
			// Set the properties...
			String catalogProp = CATALOG;
			String catalogPropName = ConfigRegistry.settings.getString("CatalogProperty");
			if (!StringUtil.isEmpty(catalogPropName)) {
				catalogProp = catalogPropName;
			}
			setProperty(catalogProp.toLowerCase(), catalog);
		}
	}

	/**
	 * Same as initCatalog for the schema: the first row's "name" from sys_schemas, else the
	 * default schema name, stored under SchemaProperty or "schema".
	 */
	private void initSchema() throws FunctionException
	{
		String schema = null;
		if (StringUtil.isEmpty(getSchema())) {
			List<ResultRow> schemas = null;
			try {
				schemas = runSysScript("sys_schemas.rsd", (java.util.Hashtable) null);
			} catch (Exception e) {
				// pass-through
			}
			if (schemas != null && schemas.size() > 0) {
				schema = schemas.get(0).get("name");
			}
			else {
				schema = "FreshBooks";
			}
		}
		if (schema != null) {
			// Set the properties...
			String schemaProp = SCHEMA;
			String schemaPropName = ConfigRegistry.settings.getString("SchemaProperty");
			if (!StringUtil.isEmpty(schemaPropName)) {
				schemaProp = schemaPropName;
			}
			setProperty(schemaProp.toLowerCase(), schema);
		}
	}

	/**
	 * Case-insensitive mapping of cachedbtype; an unset value gives Generic and an unknown one is
	 * an error.
	 */
	private DatabaseType getCacheDbType() throws Exception {
		String type = properties.get("cachedbtype");
		DatabaseType dbType = DatabaseType.Generic;

		if (type != null && type.length() > 0) {
			if (type.equalsIgnoreCase("MySQL"))
				dbType = DatabaseType.MySQL;
			else if (type.equalsIgnoreCase("SQLServer"))
				dbType = DatabaseType.SQLServer;
			else if (type.equalsIgnoreCase("Derby"))
				dbType = DatabaseType.Derby;
			else if (type.equalsIgnoreCase("Oracle"))
				dbType = DatabaseType.Oracle;
			else if (type.equalsIgnoreCase("PostgreSQL"))
				dbType = DatabaseType.PostgreSQL;
			else if (type.equalsIgnoreCase("Generic"))
				dbType = DatabaseType.Generic;
			else
				throw ErrorFactory.create("ConnectionException", "The value for Cache DB Type was not recognized: [{0}]. Possible values are 'MySQL', 'SQLServer', 'Oracle' and 'Generic'.", new Object[] {type});
		}
		return dbType;
	}

	/**
	 * Opens a Derby database for temporary data, with primary keys not enforced, named after the
	 * user connection id. Failures are logged and rethrown as connection errors.
	 */
	CacheDatabase createTempDatabase() throws Exception {
		String location = getProperty("tempdblocation");
		try {
			if (location == null || location.length() <= 0) {
				// Without tempdblocation, the location defaults to ":memory:".
				location = ":memory:";
			}
			// The char and the String concatenate as text, so id "3" gives "C3".
			String name = 'C' + getUserConnectionId();

			tempCache = new CacheDatabase("org.apache.derby.jdbc.EmbeddedDriver", "jdbc:derby" + location + name + ";create=true");
			CacheSettings op = new CacheSettings();
			op.setEnforcePrimaryKeys(false);
			tempCache.setSettings(op);
			tempCache.open();
		} catch (Exception e) {
			logMessage("Temp database creation failed. Error: " + StringUtil.getMessage(e), 3);
			throw ErrorFactory.create("ConnectionException",
					"Temp database creation failed. Error: {0}", new Object[] {StringUtil.getMessage(e)});
		}
		logMessage("Temp database created successfully.", 3);
		return tempCache;
	}

	/**
	 * SCOPE_IDENTITY is always registered, but the handler is enabled only when supportenhancedsql
	 * is on.
	 */
	private void initIdentity() throws FunctionException {
		identityHandler = new FunctionResolver();
		identityHandler.register("SCOPE_IDENTITY", new IdentityValueResolver(this));
		if (supportsEnhancedSql()) {
			identityHandler.enable();
		}
	}

	/**
	 * The registry entry is removed in finally, even when releasing resources fails.
	 */
	public void release() throws Exception {
		try {
			schemaStore = null;
			releaseResources();
			isOpen = false;
		}
		finally {
			// Unregister connection. It is no longer available.
			ConnectionRegistry.getInstance().unregister(instanceId);
		}

	}

	/**
	 * Only an open connection runs sys_disconnect and releases resources. The log file is released
	 * in every case, and logMessage writes nothing to the file afterwards.
	 */
	public void close() throws Exception {
		try {
			// Only SQLException gets a failure log line here; other exceptions propagate without
			// one.
			if (isOpen) {
				executeDisconnect();
				release();
			}
		} catch (SQLException e) {
			logMessage("Failed to close FreshBooks connection. " + StringUtil.getMessage(e), 0);
			throw e;
		}
		logMessage("Closed FreshBooks connection.", 1);
		// The log file is released by key after the closing message, so that message still reaches
		// the file.
		LogFile.release(logSinkId);
		logSinkId = null;
	}

	/**
	 * Closes the caches, the query processor, the temp database and the query engine, then
	 * replaces the properties with an empty table. After this, property lookups return null.
	 */
	protected void releaseResources() throws Exception {
		closeResources();
		if (queryEngine != null) {
			queryEngine.close();
		}
		// Clearing the properties also clears cached settings, so initializeCore must rebuild them
		// from scratch.
		properties = new java.util.Hashtable<String, String>();
	}

	/**
	 * The temp database closes last; its failure is logged and raised as an SQL exception.
	 */
	protected void closeResources() throws SQLException
	{
		if (statement != null) {
			statement.close();
			statement = null;
		}
		if (secondaryCache != null) {
			secondaryCache.close();
		}
		if (primaryCache != null) {
			primaryCache.disconnect();
		}
		if (queryProcessor != null) {
			queryProcessor.close();
		}
		if (tempCache != null) {
			try {
				tempCache.close();
			} catch (Exception e) {
				logMessage("Temp database failed to close. Error: " + StringUtil.getMessage(e), 3);
				throw new SqlException(ErrorFactory.create("Temp database creation failed. Error: {0}",
					new Object[] {StringUtil.getMessage(e)}));
			}
			logMessage("Temp database closed successfully.", 3);
		}
	}


	public void setStatement(PreparedQuery stmt) {
		statement = stmt;
	}

	/**
	 * Returns the last stored results, or an empty list when there are none. At verbosity 5 or
	 * higher with a log file, it also logs the last row, unless the caller named a different
	 * table. The results are returned either way.
	 */
	public List<ResultRow> getLastResultsList(String tableName) {
		if (StringUtil.isEmpty(lastResultsKey) || lastResults == null || lastResults.size() <= 0) {
			return new ArrayList<ResultRow>();
		}
		// A table name that differs from lastResultsKey only skips the logging.
		if (tableName != null && !tableName.equals("") && !tableName.equalsIgnoreCase(lastResultsKey)) {
			// Results of another table are not logged.
		} else {
			// Each column of the last row is written as "name : value", with pairs joined by " ;
			// ".
			if ((getVerbosity() >= 5) && !StringUtil.isEmpty(getLogFile())) {
				try {
					String temp = "";
					ResultRow lastResultsRow = lastResults.get(lastResults.size() - 1);
					String[] cols = lastResultsRow.getKeys();

					for (int i = 0; i < cols.length; i++) {
						if (temp.length() > 0) {
							temp += " ; ";
						}
						String col = cols[i];
						String value = "";
						value = lastResultsRow.getAt(col, 0);
						temp += col + " : " + value;
					}
					logMessage("[LastResults] " + temp + "\r\n", 5);
				} catch (FunctionException e) {
				}
			}
		}
		return lastResults;
	}

	public List<ResultRow> getLastResults() {
		return lastResults;
	}

	public void setLastResults(String tableName, List<ResultRow> results) {
		lastResultsKey = tableName;
		lastResults = results;
	}

	public void clearLastResults() {
		lastResultsKey = null;
		lastResults = null;
		resultSet = null;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * An SQLException is only logged and leaves the previous result set in place.
	 */
	public void setResultSet(List<ResultRow> results, List<ResultRow> schema) throws FunctionException {
		try {
			resultSet = JdbcObjectFactory.createQueryResultFromLists((List) results, (List) schema, this, null);
		} catch (SQLException ex) {
			logMessage(ex.getMessage(), 0);
		}
	}

	/**
	 * Builds a result set of key columns only: the schema keeps the IsKey columns, and each row is
	 * narrowed to their COLUMN_NAME values.
	 */
	public void setKeyResultSet(List<ResultRow> results, List<ResultRow> schema) throws FunctionException {
		List<ResultRow> newResults = new ArrayList<ResultRow>();
		List<ResultRow> newSchema = new ArrayList<ResultRow>();
		// With no key columns, the result has empty rows and an empty schema.
		for (ResultRow col : schema) {
			if (BooleanUtil.parseBoolean(col.get("IsKey"))) {
				newSchema.add(col);
			}
		}
		for (ResultRow row : results) {
			RowData r = new RowData(new ResultNode());
			r.setMultiValue(true);
			for (ResultRow col : newSchema) {
				String name = col.get("COLUMN_NAME");
				r.set(name, row.get(name));
			}
			newResults.add(r);
		}
		try {
			keyResultSet = JdbcObjectFactory.createQueryResultFromLists((List) newResults, (List) newSchema, this, null);
		} catch (SQLException ex) {
			logMessage(ex.getMessage(), 0);
		}
	}

	public ResultSet getKeyResultSet() {
		return keyResultSet;
	}

	public void setRowIndex(int index) {
		rowIndex = index;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	/**
	 * Returns an empty list when the statement has no pending page. Otherwise it fetches that page
	 * and copies the connection's updated nextPage back to the statement.
	 */
	public List<ResultRow> fetchPage(PreparedQuery statement) throws Exception {
		ArrayList<ResultRow> results = new ArrayList<ResultRow>();
		if (statement.nextPage == null) {
			return results;
		}
		List<ResultRow> page = fetchNext(statement.nextPage);
		// fetchNext updates the connection's nextPage, which becomes the statement's next token or
		// null at the end.
		statement.nextPage = nextPage;
		return page;
	}

	/**
	 * Fetches one page from saved state. Paging state and cacheState are set first, so the call
	 * sees the original command. Afterwards nextPage comes from the last row, or is cleared on an
	 * empty page.
	 */
	public List<ResultRow> fetchNext(NextPageState pageState) throws Exception {
		ArrayList<ResultRow> empty = new ArrayList<ResultRow>();
		if (pageState == null) {
			return empty;
		}
		nextPage = pageState;
		// cacheState is replaced for the whole connection, not just for this call.
		cacheState = nextPage.state;
		StringBuilder logBuffer = new StringBuilder();
		List<ResultRow> results;
		try {
			int mode = MODE_GET;
			// A command with a deleted clause fetches with GETDELETED instead of GET.
			if (nextPage.state != null && nextPage.state.getCommand() != null && nextPage.state.getCommand().getDeleted() != null) {
				mode = MODE_GET_DELETED;
			}
			results = executeCall(nextPage.source, nextPage.parameters, mode, CallType.CALL_TABLE_DATA);

			// An empty page ends paging.
			if (results.size() > 0) {
				saveNextPage(results.get(results.size() - 1), nextPage.parameters, nextPage.source, nextPage.state);
			} else {
				clearNextPage();
			}
		} catch (Exception ex) {
			logBuffer.append("Error: " + StringUtil.getMessage(ex));
			logMessage(logBuffer.toString(), 0);
			throw ex;
		}
		logPage(0, results.size());
		return results;
	}

	/**
	 * metadataFactory is created in initializeCore, so this needs an initialised connection.
	 */
	PreparedQuery prepareQuery(ParsedQuery command, List<ColumnValue> values) throws Exception {
		return metadataFactory.executeMetadataQuery(command, values);
	}

	/**
	 * Fills the schema cache with every table, view and procedure, along with their columns or
	 * parameters. It runs once per schema cache.
	 */
	void loadSchemaCache() throws Exception {
		if (schemaCache != null && !schemaCache.isInitialized()) {
			// Marked first, so a failure part-way through is not retried on the next call.
			schemaCache.markInitialized();
			List<String> tables = new ArrayList<String>();
			for (ResultRow t : getTables((String) null)) {
				tables.add(QueryBuilder.getTableName(t));
			}
			for (String name : tables) {
				List<ResultRow> columns = getResultsFor(name);
				schemaCache.addTable(name, false, columns);
			}
			List<String> views = new ArrayList<String>();
			for (ResultRow v : getViews(null)) {
				views.add(QueryBuilder.getTableName(v));
			}
			for (String name : views) {
				List<ResultRow> columns = getResultsFor(name);
				schemaCache.addTable(name, true, columns);
			}
			// Procedures are added by TableName with their input parameters.
			for (ResultRow procedure : getStoredProcedures()) {
				String name = procedure.get("TableName");
				List<ResultRow> parameters = getProcedureParameters(name);
				schemaCache.addProcedure(name, parameters);
			}
		}
	}

	public void setFlatResults(boolean value) {
		flatResults = value;
	}

	public boolean isFlatResults() {
		return flatResults;
	}

	/**
	 * Combines local procedure scripts with rows from sys_sps, read from the cache database when
	 * cachemetadata is on and from the script otherwise. It returns standard procedure rows, all
	 * of them or only the one whose name matches (ignoring case).
	 */
	public List<ResultRow> getProcedureList(String procedureName) throws Exception {
		List<ResultRow> procedures = new ArrayList<ResultRow>();
		// Local .rsb procedure scripts come first, followed by any sys_sps rows.
		List<ResultRow> tables = getTablesOfType(SchemaObjectType.ST_STORED_PROCEDURE);
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();

		String metadataScript = "sys_sps.rsd";
		String metadataTable = "sys_sps";
		// Without sys_sps, only local procedure scripts are listed.
		if (StringUtil.fileExists(StringUtil.combinePath(getDataFolder(), metadataScript)) || getSchemaStore().contains(metadataScript)) {
			String metadataScriptFile = StringUtil.combinePath(getDataFolder(), metadataScript);

			List<ResultRow> views = null;
			CacheDbConnection db = null;
			try {
				if (isCacheMetadata()) {
					db = openCacheDb(getCacheDriver(), getCacheConnectionString());
					try {
						// The cache read filters by the tablename column using the procedure name.
						views = readTable(db, metadataTable, procedureName);
					} catch (Exception e) {
						views = null;
					}
				}
				if (views == null || views.size() < 1) {
					Operation op = null;
					if (ConfigRegistry.scripts != null && ConfigRegistry.scripts.containsKey(metadataScriptFile)) {
						op = (Operation) ScriptDecoder.decode(ConfigRegistry.scripts.get(metadataScriptFile));
					}
					if (op == null) {
						views = executeCall(metadataScriptFile, parameters, MODE_GET, CallType.CALL_TABLE_META);
					} else {
						views = executeScriptCall(op, parameters, MODE_GET, CallType.CALL_TABLE_META);
					}
					if (isCacheMetadata()) {
						try {
							createAndInsert(db, metadataTable, views);
						} catch (Exception e) {
						}
					}
				}
				// Script rows are appended as they are; the loop below reads their TableName or
				// ProcedureName.
				if (views != null) {
					tables.addAll(views);
				}
			} finally {
				closeDb(db);
			}
		}
		for (int i = 0; i < tables.size(); i++) {
			ResultRow result = tables.get(i);
			// Local rows carry TableName, and sys_sps rows may carry ProcedureName instead.
			String tableName = result.get("TableName");
			if (tableName == null) {
				tableName = result.get("ProcedureName");
			}
			if (isUpperCaseIdentifiers() && (tableName != null)) {
				tableName = tableName.toUpperCase();
			}
			// An empty name means all procedures.
			if (StringUtil.isEmpty(procedureName)
					|| procedureName.equalsIgnoreCase(tableName)) {
				procedures.add(QueryBuilder.createProcedure(getCatalog(), getSchema(), tableName));
			}
		}
		return procedures;
	}

	/**
	 * Builds parameter rows from the INPUT rows of the procedure's info, skipping wildcard names.
	 * Ordinal is 0-based and ORDINAL_POSITION is 1-based. A missing type is reported as string.
	 */
	public List<ResultRow> getProcedureParameters(String procedureName) throws Exception {
		List<ResultRow> procedures = new ArrayList<ResultRow>();
		List<ResultRow> params = null;
		params = getProcedureInfo(procedureName);
		int ordinal = 0;
		for (int i = 0; i < params.size(); i++) {
			ResultRow rp = params.get(i);
			String rpType = rp.get("info:type");
			if (rpType == null || !rpType.equalsIgnoreCase("INPUT")) {
				continue;
			}
			String rpName = rp.get("info:name");
			// Names with "*" describe wildcard inputs and are not real parameters.
			if ((rpName != null) && rpName.contains("*")) {
				continue;
			}
			if (rpName == null) {
				rpName = rp.get("ParameterName");
			}
			String dataType = rp.get("xs:type");
			if (rpName != null) {
				if (isUpperCaseIdentifiers()) {
					rpName = rpName.toUpperCase();
					if (procedureName != null) {
						procedureName = procedureName.toUpperCase();
					}
				}
				ResultRow newParam = MetadataRowFactory.create();
				// Procedure "GetInvoice" with parameter "Id" gives Id "[GetInvoice][@Id]" and
				// ParameterName "@Id".
				newParam.set("Id", "[" + procedureName + "][@" + rpName + "]");
				newParam.set("ProcedureName", procedureName);
				newParam.set("ParameterName", "@" + rpName);
				newParam.set("DataType", dataType == null || dataType.equals("") ? "string" : dataType);
				newParam.set("SystemDataType", dataType != null && !dataType.equals("") ? dataType : "string");
				newParam.set("Description", rp.get("info:description"));
				newParam.set("Direction", "IN");
				// The post-increment stores the old value here, so the first parameter gets
				// Ordinal "0".
				newParam.set("Ordinal", ordinal++ + "");
				newParam.set("Scale", QueryBuilder.getScale(newParam) + "");
				// the JDBC names that sys_procedureparameters (ProcedureColumnNames) reads
				newParam.set("PROCEDURE_CAT", getCatalog());
				newParam.set("PROCEDURE_SCHEM", getSchema());
				newParam.set("PROCEDURE_NAME", procedureName);
				newParam.set("COLUMN_NAME", rpName);
				newParam.set("COLUMN_TYPE", "" + java.sql.DatabaseMetaData.procedureColumnIn);
				newParam.set("DATA_TYPE", "" + QueryBuilder.sqlTypeOf(newParam.get("DataType")));
				newParam.set("TYPE_NAME", newParam.get("DataType"));
				newParam.set("REMARKS", newParam.get("Description"));
				// By now ordinal has been incremented, so the first parameter gets
				// ORDINAL_POSITION "1".
				newParam.set("ORDINAL_POSITION", "" + ordinal);
				procedures.add(newParam);
			}
		}
		return procedures;
	}

	/**
	 * With sys_sps, the parameters come from that script, with the runner's info row prepended.
	 * Without it, they come from the local procedure script's info when one matches, and otherwise
	 * from an info call on the named script.
	 */
	public List<ResultRow> getProcedureInfo(String procedureName) throws Exception {
		List<ResultRow> params = null;
		List<ResultRow> tables = null;
		String metadataScript = "sys_sps.rsd";
		if (StringUtil.fileExists(StringUtil.combinePath(getDataFolder(), metadataScript)) || getSchemaStore().contains(metadataScript)) {
			java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
			// The runner's info row is given a description and placed first in the returned list.
			ResultRow schema = scriptRunner.getInfo();
			schema.set("description", "Stored procedure listing from sys script.");
			String scriptFile = StringUtil.combinePath(getDataFolder(), metadataScript);
			// The procedure name is passed as the "sp" input of the sys_sps call.
			parameters.put("sp", procedureName);
			Operation op = null;
			if (ConfigRegistry.scripts != null && ConfigRegistry.scripts.containsKey(scriptFile)) {
				op = (Operation) ScriptDecoder.decode(ConfigRegistry.scripts.get(scriptFile));
			}
			if (op == null) {
				params = executeCall(scriptFile, parameters, MODE_GET, CallType.CALL_TABLE_DATA);
			} else {
				params = executeScriptCall(op, parameters, MODE_GET, CallType.CALL_TABLE_DATA);
			}
			params.add(0, schema);
			// ParameterName, Direction and SystemDataType are copied into info:name, info:type and
			// xs:type, so getProcedureParameters reads both kinds of source the same way.
			for (ResultRow p : params) {
				p.set("info:name", p.get("ParameterName"));
				p.set("info:type", p.get("Direction"));
				p.set("xs:type", p.get("SystemDataType"));
			}
			return params;
		} else {
			// Without sys_sps, the local procedure list decides between the .rsb info and an info
			// call on the named script.
			tables = getTablesOfType(SchemaObjectType.ST_STORED_PROCEDURE);
			List<String> tableNames = new ArrayList<String>();
			for (int i = 0; i < tables.size(); i++) {
				ResultRow result = tables.get(i);
				String tableName = result.get("ParameterName");
				if (tableName == null) {
					tableName = result.get("TableName");
				}
				tableNames.add(tableName.toUpperCase());
			}
			// The name comparison is case-insensitive because both sides are uppercased.
			if (tableNames.contains(procedureName.toUpperCase())) {
				params = fetchTableInfo(procedureName, false);
			} else {
				params = listInfoItems(procedureName);
			}
			return params;
		}
	}

	/**
	 * Returns every "_persist_" property with the prefix removed; "_persist_oauthaccesstoken"
	 * becomes "oauthaccesstoken".
	 */
	public Hashtable getPersistedCredentials() {
		@SuppressWarnings("rawtypes")
		Enumeration cki = properties.keys();
		Hashtable<String, String> persist = new Hashtable<String, String>();
		while (cki.hasMoreElements()) {
			String key = (String) cki.nextElement();
			if (key.startsWith("_persist_")) {
				persist.put(key.substring("_persist_".length()), properties.get(key));
			}
		}
		return persist;
	}

	/**
	 * Passthrough is on when the property is true or when the ParseSql setting is off.
	 */
	public boolean isQueryPassthrough() {
		String QueryPassthrough = getProperty("QueryPassthrough");
		boolean value = parseBoolean(QueryPassthrough);
		if (!value) {
			value = !ConfigRegistry.settings.getBoolean("ParseSql", true);
		}
		return value;
	}

	/**
	 * Defaults to false when the property is unset or empty.
	 */
	public boolean isNormalizeQuery() {
		String normalize = getProperty("NormalizeQuery");
		if (normalize != null && normalize.length() > 0) {
			return parseBoolean(normalize);
		}
		return false;
	}

	public void setQueryPassthrough(boolean QueryPassthrough) {
		putProperty("QueryPassthrough", QueryPassthrough + "");
	}

	/**
	 * An unset AutoCache property counts as false.
	 */
	public boolean isAutoCache() {
		return parseBoolean(getProperty("AutoCache"));
	}

	public boolean supportsEnhancedSql() {
		try {
			return getBooleanProperty(SUPPORT_ENHANCED_SQL, false);
		} catch (Exception e) {
			return false;
		}
	}

	public String getPreloadLocation() {
		return getProperty(PRELOAD_DATA_LOCATION);
	}

	public boolean isOpen() {
		return isOpen;
	}

	/**
	 * Writes to the log file when one is acquired, and to the bulk listener when one is set,
	 * filtered by verbosity. Exceptions are swallowed, so logging never fails the caller.
	 */
	public void logMessage(String message, int verbosity) {
		try {
			// Each file line is prefixed with the cached user connection id, which works even
			// after release clears the properties.
			if (logSinkId != null) {
				LogFile.lookup(logSinkId).logWithArgs(verbosity, "[Connection: {0}]\t{1}", new String[] {getUserConnectionId(), message});
			}
			// For the listener, -1 always logs; other levels log only up to the current verbosity.
			if (logger == null) {
				return;
			} else if (verbosity == -1 || verbosity <= getVerbosity()) {
				logger.log(message);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Acquires a shared LogFile for the log path and attaches a custom sink if one is set. Any
	 * failure leaves logging to the listener only.
	 */
	private void initLogSink() {
		try {
			String path = getLogFilePath();
			// With a sink but no logfile, the file name is built from the catalog and schema
			// properties as they are at this point, since initCatalog and initSchema run later.
			if (StringUtil.isEmpty(path) && logSink != null) {
				path = getCatalog() + "." + getSchema() + "." + "LogSink.log";
			}
			if (path != null && path.length() > 0) {
				LogFile log = LogFile.acquire(path, getVerbosity(),
						getMaxLogFileSize());
				if (logSink != null) {
					log.addSink(logSink);
				}
				logSinkId = log.getKey();
			}
		} catch (Exception ex) {
			// Nothing is catastrophic if the Log Sink cannot be set.
		}
	}

	/**
	 * A relative logfile is combined with the location path; an empty one stays empty.
	 */
	private String getLogFilePath() throws Exception {
		String fileName = getLogFile();
		if (fileName != null && fileName.length() > 0) {
			String parent = getLocationPath();
			fileName = StringUtil.combinePath(parent, fileName);
		}
		return fileName;
	}

	/**
	 * Updates the query cache lifetime. A positive size gets or creates the shared cache for this
	 * cache string; zero or less drops the reference.
	 */
	public void setQueryCacheSize(int size) throws Exception {

		if (this.queryCacheSeconds != size) {
			this.queryCacheSeconds = size;
			setProperty("QueryCache", this.queryCacheSeconds > 0 ? size + "" : null);
		}
		// The shared cache is looked up before one is created, so connections with equal cache
		// strings share it.
		if (this.queryCacheSeconds > 0) {
			if (queryResultCache == null) {
				queryResultCache = QueryCache.get(cacheConnectionString);
				if (queryResultCache == null) {
					queryResultCache = QueryCache.create(cacheConnectionString);
				}
			}
		}
		else {
			queryResultCache = null;
		}
	}

	/**
	 * The returned database keeps a back reference to this connection.
	 */
	CacheDatabase openConnection() throws Exception {
		CacheDatabase db = new CacheDatabase(getCacheDriver(), getCacheConnectionString(), getCacheDbType(), buildCacheOptions());
		db.connection = this;
		return db;
	}

	/**
	 * Runs sys_connect as a connect call, which passes every property as input. Nothing happens
	 * when the script is missing.
	 */
	void connectPool() throws Exception {
		String connectScript = "sys_connect.rsd";
		if (StringUtil.fileExists(StringUtil.combinePath(getDataFolder(), connectScript)) || getSchemaStore().contains(connectScript)) {
			String connectFile = StringUtil.combinePath(getDataFolder(), connectScript);
			Operation connectOp = null;
			if (ConfigRegistry.scripts != null && ConfigRegistry.scripts.containsKey(connectFile)) {
				connectOp = (Operation) ScriptDecoder.decode(ConfigRegistry.scripts.get(connectFile));
			}
			if (connectOp == null) {
				executeCall(connectFile, null, MODE_GET, CallType.CALL_CONNECT);
			} else {
				executeScriptCall(connectOp, null, MODE_GET, CallType.CALL_CONNECT);
			}
		}
	}

	private static ClassFinder getFactory() {
		return ClassResolver.getInstance();
	}

	/**
	 * Opens an embedded connection with no extra settings.
	 */
	public static ValueProvider connect(String file,
			String connString) throws Exception {
		return connectWithSettings(file, connString, null);
	}

	/**
	 * Opens an embedded connection from a settings string. When file is given, metadata caching is
	 * turned on at that location. The connection is initialised and the connString text is parsed
	 * and executed as an SQL command. Then each referenced table's sys-script columns are loaded
	 * into cacheState, and cacheState is returned.
	 */
	public static ValueProvider connectWithSettings(String file, String connString, String settings) throws Exception {

		FreshBooksConnection connection = new FreshBooksConnection();
		if (settings != null) {
			Hashtable<String, String> tempProperties = BoolParser.parse(settings);
			Enumeration<String> enumeration = tempProperties.keys();
			while (enumeration.hasMoreElements()) {
				String key = enumeration.nextElement();
				String value = tempProperties.get(key);
				connection.setProperty(key, value);
			}
		}
		// A file switches metadata to the cache database at that location.
		if (!StringUtil.isEmpty(file)) {
			connection.setProperty("cachemetadata", "true");
			connection.setProperty("cachelocation", file);
		}
		// Set before initialize so the whole open runs as an embedded connection.
		connection.isEmbedded = true;
		CommandExecutor connState = new CommandExecutor();
		connState.setConnection(connection);
		QueryExecutor2 plan = new QueryExecutor2(connection);
		plan.state = connState;
		connection.initialize();
		// connString is parsed as an SQL command, not as connection properties.
		ParsedQuery cmd = ParsedQuery.parseOne(connString);
		plan.execute(cmd);
		// Every table named by the command must have sys-script columns; any failure is reported
		// as that table missing from the metadata database.
		Enumeration<String> e = cmd.node.tables.keys();
		while (e.hasMoreElements()) {
			String tableName = e.nextElement();
			try {
				// Mode 1 selects the sys-script schema, which returns raw rows.
				List<ResultRow> cols = connection.getColumnsByMode(tableName, 1);
				connection.cacheState.tableColumns.put(tableName.toLowerCase(), cols);
			} catch (Exception ex) {
				throw ErrorFactory.create("GetTableColumns",
						"The table '{0}' was not found in the metadata database.", new Object[] {tableName});
			}
		}
		// Returns the connection's cacheState after the command has run.
		return connection.cacheState;
	}

	/**
	 * The transaction methods all pass a Verb to sys_transaction.rsd. When that script is missing,
	 * runSysScript returns null and they do nothing.
	 */
	public void setAutoCommit(boolean enable) throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		parameters.put("Verb", "SETAUTOCOMMIT");
		parameters.put("AutoCommit", (enable) ? "true" : "false");
		runTransaction(parameters);
	}

	/**
	 * Defaults to true when the script is missing, returns no rows or has no autocommit value.
	 */
	public boolean getAutoCommit() throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		parameters.put("Verb", "GETAUTOCOMMIT");
		List<ResultRow> results;
		results = runTransaction(parameters);
		// The first row's autocommit value decides; unparsable text counts as true.
		if (results != null && results.size() > 0) {
			return StringUtil.toBoolean((results.get(0)).get("autocommit"), true);
		}
		return true;
	}

	/**
	 * Maps isolation constants to the text the transaction script expects; unsupported levels
	 * raise "Feature is not supported.".
	 */
	public void setIsolationLevel(int isoLevel) throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		parameters.put("Verb", "SETISOLATIONLEVEL");

		switch (isoLevel) {

			// An unspecified level is sent as REPEATABLE READ.
			case ISOLATION_UNSPECIFIED:
			case ISOLATION_REPEATABLE_READ:
				parameters.put("IsolationLevel", "REPEATABLE READ");
				break;

			case ISOLATION_READ_UNCOMMITTED:
				parameters.put("IsolationLevel", "READ UNCOMMITTED");
				break;

			case ISOLATION_READ_COMMITTED:
				parameters.put("IsolationLevel", "READ COMMITTED");
				break;

			case ISOLATION_SERIALIZABLE:
				parameters.put("IsolationLevel", "SERIALIZABLE");
				break;

			// CHAOS, SNAPSHOT and any unknown value end here.
			default:
				throw new SqlException(ErrorFactory.create("Feature is not supported.", new Object[] {""}));
		}
		runTransaction(parameters);
	}

	public void beginTransaction() throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		parameters.put("Verb", "BEGIN");
		runTransaction(parameters);
	}

	public void commit() throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		parameters.put("Verb", "COMMIT");
		runTransaction(parameters);
	}

	public void rollback() throws Exception {
		java.util.Hashtable<String, String> parameters = new java.util.Hashtable<String, String>();
		parameters.put("Verb", "ROLLBACK");
		runTransaction(parameters);
	}

	/**
	 * Every transaction verb goes through the same system script.
	 */
	private List<ResultRow> runTransaction(java.util.Hashtable params) throws Exception {
		return runSysScript("sys_transaction.rsd", params);
	}

	/**
	 * Runs a sys script as a table-metadata call. A precompiled copy registered under the full
	 * path takes priority over the file. It returns null when the script is neither in the data
	 * folder nor in the store.
	 */
	private List<ResultRow> runSysScript(String sysScriptName, java.util.Hashtable params) throws Exception {
		if (StringUtil.fileExists(StringUtil.combinePath(getDataFolder(), sysScriptName)) || getSchemaStore().contains(sysScriptName)) {
			String sysScriptFile = StringUtil.combinePath(getDataFolder(), sysScriptName);
			Operation sysOperation = null;
			// The script registry is keyed by the path built from the data folder, so a schema
			// change selects different entries.
			if (ConfigRegistry.scripts != null && ConfigRegistry.scripts.containsKey(sysScriptFile)) {
				sysOperation = (Operation) ScriptDecoder.decode(ConfigRegistry.scripts.get(sysScriptFile));
			}
			if (sysOperation == null) {
				return executeCall(sysScriptFile, params, MODE_GET, CallType.CALL_TABLE_META);
			} else {
				return executeScriptCall(sysOperation, params, MODE_GET, CallType.CALL_TABLE_META);
			}
		}
		// Null, unlike an empty list, tells callers the script does not exist.
		return null;
	}

	public void setBulkLog(LogListener log) {
		logger = log;
	}

	public void setLogSink(LogSink sink) {
		logSink = sink;
	}

	/**
	 * Logs paging progress and, once paging ends, the query summary. rowsReturned grows across
	 * pages: pages of 100 and 40 rows log the second page and then "140 results".
	 */
	public void logPage(int mode, int resultsCount) {
		StringBuilder logBuffer = new StringBuilder();
		ParsedQuery cmd = cacheState.getCommand();
		// The counter is never reset here, so the total covers every page since it was last
		// cleared elsewhere.
		rowsReturned += resultsCount;

		// A page line is written while more pages are pending, or once earlier pages made the
		// total exceed this page.
		if ((nextPage != null) || (resultsCount < rowsReturned)) {
			String responseMessage = "Page successful: " + resultsCount + " results ("
				+ (System.currentTimeMillis() - pageStartTime) + " ms) ";
			logBuffer.append(responseMessage);
			if (nextPage != null) {
				logBuffer.append("NextPage: [" + nextPage.next + "]. ");
			}
			logMessage(logBuffer.toString(), 2);
			logBuffer.setLength(0);
		}

		// The summary is written only after the last page; the row count appears only for SELECT
		// commands.
		if (nextPage == null) {
			logBuffer.append("Executed query: [" + cmd.getSql() + "].");
			if (mode == RESULT_MODE_SCHEMA_ONLY) {
				logBuffer.append(" Mode: [Schema Only].");
			}
			logBuffer.append(" Success: ");
			if (cmd.getSelect() != null) {
				logBuffer.append(rowsReturned + " results ");
			}
			logBuffer.append("(").append(System.currentTimeMillis() - queryStartTime).append(" ms)");
			logMessage(logBuffer.toString(), 1);
		}
	}

	// Members under the names the executors, the result sets and the JDBC connection use.
	/** Set by the JDBC connection once a statement is made. */
	public boolean dirty = false;
	/** Trial masking of the result sets (set by a trial licence only). */
	public boolean trialMode = false;
	public int trialRowLimit = 0;
	/** Options the executor hands to each result set. */
	public Object resultOptions = null;
	/** The script engine the executor reads LastResultInfo through. */
	LocalStore localStore = new LocalStore();

	/**
	 * The methods from here down forward interface-facing names to the methods above without
	 * adding behaviour.
	 */
	public String getSetting(String name) {
		return getProperty(name);
	}

	public void log(String message, int verbosity) {
		logMessage(message, verbosity);
	}

	public void beginChangeSet(String tableName, CacheQueryInfo changeSet, boolean truncate) throws FunctionException {
		fireBeginChangeSet(tableName, changeSet, truncate);
	}

	public void endChangeSet(String tableName, boolean commit) {
		fireEndChangeSet(tableName, commit);
	}

	public List<ResultRow> getLastResultsList() {
		return getLastResults();
	}

	public List<ResultRow> getLastResults(String tableName) {
		return getLastResultsList(tableName);
	}

	public FunctionCall findFunction(String name) {
		return getFunction(name);
	}

	public Token findConstant(String name) {
		return getConstant(name);
	}

	public List fetchNextPage(PreparedQuery statement) throws Exception {
		return fetchPage(statement);
	}

	/** The column rows of the schema rows (@isschema) a script returned with its data. */
	public List buildSchema(String tableName, List schemaRows) throws FunctionException {
		// Schema rows returned by a script go through the same normalisation as sys_tablecolumns
		// rows, without the hidden-column override.
		return normalizeColumns(tableName, schemaRows);
	}

	public String resolveSchemaFile(String tableName, boolean forScript, Boolean[] usesDataScript) throws Exception {
		return resolveScriptPath(tableName, forScript, usesDataScript);
	}

	public List<ResultRow> getPseudoColumnsFor(String procedure) throws Exception {
		return getPseudoColumnsOf(procedure);
	}

}
