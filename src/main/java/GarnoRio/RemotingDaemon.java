/*
 * Builds the daemon's command-line option set and starts a remoting server from the parsed
 * options, layered over an INI config file. parseArgs and startServer each build the same
 * OptionSet through buildOptions; parseArgs turns the arguments into a NameRegistry, which
 * startServer then reads mostly by short alias. startServer takes settings in this order: built-in
 * defaults, then the protocol from the command line, then the config file sections, then
 * command-line overrides. It pushes users, databases, grants, logging and SSL into the
 * RemotingDriver, tests one connection, sets up the listener and starts it. Any exception inside
 * the main block is logged, usage is printed, the driver is shut down, and a generic exception is
 * thrown in its place.
 */
package GarnoRio;

import java.util.Hashtable;
import java.util.Vector;

public class RemotingDaemon
{
	/**
	 * Each option has a long name that buildOptions registers, and most also have a short alias.
	 * startServer looks values up by alias, or by long name for session-timeout and test, which
	 * have none.
	 */
	public static String CONNECTION_ALIAS = "c";
	public static String CONNECTION_OPTION = "connection";
	public static String DATABASE_ALIAS = "d";
	public static String DATABASE_OPTION = "database";
	public static String CONFIG_FILE_ALIAS = "f";
	public static String CONFIG_FILE_OPTION = "config-file";
	public static String LOG_FILE_ALIAS = "g";
	public static String LOG_FILE_OPTION = "logfile";
	public static String LOG_FORMAT_OPTION = "logformat";
	public static String PROTOCOL_TDS_ALIAS = "F";
	public static String HELP_ALIAS = "h";
	public static String HELP_OPTION = "help";
	public static String LICENSE_ALIAS = "l";
	public static String LICENSE_OPTION = "license";
	public static String MAX_CONNECTIONS_ALIAS = "m";
	public static String MAX_CONNECTIONS_OPTION = "max-connections";
	public static String NODE_ID_ALIAS = "n";
	public static String NODE_ID_OPTION = "nodeid";
	public static String PORT_ALIAS = "P";
	public static String PORT_OPTION = "port";
	public static String PASSWORD_ALIAS = "p";
	public static String PASSWORD_OPTION = "password";
	public static String SESSION_TIMEOUT_OPTION = "session-timeout";
	public static String PROTOCOL_ALIAS = "t";
	public static String PROTOCOL_OPTION = "protocol";
	public static String TEST_OPTION = "test";
	public static String USER_ALIAS = "u";
	public static String USER_OPTION = "user";
	public static String VERBOSITY_ALIAS = "v";
	public static String VERBOSITY_OPTION = "verbosity";
	public static String VERSION_OPTION = "version";
	public static String PROTOCOL_TDS = "TDS";
	public static String PROTOCOL_MYSQL = "MYSQL";
	public static String SSL_CERT_OPTION = "ssl-cert";
	public static String SSL_SUBJECT_OPTION = "ssl-subject";
	public static String SSL_PASSWORD_OPTION = "ssl-password";
	public static String INSTALL_SERVICE_OPTION = "install-service";
	public static String UNINSTALL_SERVICE_OPTION = "uninstall-service";
	public static String RUN_AS_SERVICE_OPTION = "runAsAService";
	
	/**
	 * Section names read from the INI file. mysqld or tdsd is picked by the protocol in effect,
	 * and the config section is read only when that protocol is TDS.
	 */
	public static String MYSQLD_SECTION = "mysqld";
	public static String TDSD_SECTION = "tdsd";
	public static String USERS_SECTION = "users";
	public static String COMMON_SECTION = "common";
	public static String DATABASES_SECTION = "databases";
	public static String ACL_SECTION = "acl";
	public static String VARIABLES_SECTION = "mysql_vars";
	public static String CONFIG_SECTION = "config";
	/**
	 * Used when -f is absent. If this file does not exist, startServer skips the config silently
	 * and keeps the built-in defaults.
	 */
	public static String DEFAULT_CONFIG_FILE = "CData.JDBC.FreshBooks.Remoting.ini";

	/**
	 * Registers an option that takes no value and can be given by its long name or its alias.
	 */
	static void  addOption(OptionSet aos, String optString, String aliasString, String desc) throws FunctionException
	{
		addOptionFull(aos, optString, aliasString, desc, false, false,  null);
	}
	
	/**
	 * With hasArg true the option takes a required value; with false it behaves like addOption.
	 */
	static void  addFlagOption(OptionSet aos, String optString, String aliasString, String desc, boolean hasArg ) throws FunctionException
	{
		addOptionFull(aos, optString, aliasString, desc, hasArg, false,  null);
	}

	/**
	 * Always registers an option whose value may be left out. aliasString is not used on this
	 * path.
	 */
	static void addOptionWithDefault(OptionSet aos, String optString, String aliasString, String desc, String def)throws FunctionException 
	{

		addOptionFull(aos, optString, aliasString, desc, true, true, def);
	}
	
	/**
	 * Builds one of three option shapes. With an argument and a default, create() is used, so the
	 * option has only its long name, and def is passed as the argument name rather than stored as
	 * a value. With an argument and no default, the long name doubles as the argument name.
	 * hasDefault is ignored when hasArg is false.
	 */
	static void addOptionFull(OptionSet aos, String optString, String aliasString, String desc, boolean hasArg, boolean hasDefault, String def) throws FunctionException
	{
		if (hasArg)
		{
			if (hasDefault)
			{
				aos.add(new OptionBuilder()
					.withLongOpt(optString).hasArg()
					.withArgName(def).hasOptionalArg().withDescription(desc).create());		
			}
			else
			{
				aos.add(new OptionBuilder()
					.withLongOpt(optString).hasArg()
					.withArgName(optString).withDescription(desc).createWithAlias(aliasString));
			}
		}
		else
		{
			aos.add(new OptionBuilder().withLongOpt(optString).withDescription(desc).createWithAlias(aliasString));
		}
	}

	/**
	 * stmtType receives every resolved setting, and parsedOpts is expected to come from parseArgs.
	 * Nothing is started until the connection test at the end succeeds, so a bad config leaves the
	 * listener unconfigured.
	 */
	public static void startServer(RemotingDriver stmtType, NameRegistry parsedOpts,String daemonName) throws Exception
	{

		/*
		 * Create and execute the daemon
		 */
		OptionSet aos = buildOptions();
		DaemonControl daemonControl= new DaemonControl();
		try
		{
			// Help short-circuits: usage is printed, nothing is configured or started, and the
			// method returns normally.
			if (parsedOpts.contains("h")) 
			{
				daemonControl.printUsage(daemonName, aos);	
			}
			else
			{
				/*
				 * Initialize the defaults and logging.
				 *
				 * Defaults: 
				 * user = ""
				 * password = ""
				 * port = 3306
				 * max connections = 25
				 * session timeout = 20
				 * protocol = MySQL
				 * connection = ""
				 * verbosity = 1 (errors only)
				 * format = 1
				 * logfile = <blank>
				 */

				String s_database = "";
				String s_user = "";
				String s_password = "";
				int i_port = 3306;
				int i_maxConnections = 25;
				int i_sessionTimeout = 20;
				String s_protocol = PROTOCOL_MYSQL;
				// Stays null unless -c is given or a config database supplies it. An empty value
				// at the check further down aborts startup.
				String s_connection = null;
				int i_verbosity = 1;
				int i_format = 1;
				String s_logfile = null;
				String s_config = DEFAULT_CONFIG_FILE;
				IniConfig iniconfig = null;
				// Maps upper-cased database names to their normalized connection strings, so
				// --test can pick a database case-insensitively.
				Hashtable htable = new Hashtable();
				// vec1 holds user keys, vec2 database keys and vec3 ACL keys. vec3 staying null is
				// what later triggers the extra command-line grant.
				Vector<String> vec1 = null;
				Vector<String> vec2 = null;
				Vector<String> vec3 = null;
				String s_keyFile = "";
				String s_subject = "";
				String s_keyPassword = "";

				/*
				 * Initialize the protocol.
				 */
				if (parsedOpts.contains(PROTOCOL_ALIAS))
				{
					// TDS selects driver type 2 and anything else type 1. A protocol in the config
					// common section, read below, can still replace this choice.
					s_protocol = parsedOpts.firstValue(PROTOCOL_ALIAS);
					if (s_protocol != null)
					{
						if (s_protocol.equalsIgnoreCase(PROTOCOL_TDS))
							stmtType.setType(2);
						else
							stmtType.setType(1);
					}
				}
				else
				{
					// With no -t the default MYSQL applies, so the driver gets type 1.
					if (s_protocol.equalsIgnoreCase(PROTOCOL_TDS))
						stmtType.setType(2);
					else
						stmtType.setType(1);
				}

				/*
				 * Read the configuration file.  
				 * This will set the variables on the driver.
				 */
				if (parsedOpts.contains(CONFIG_FILE_ALIAS))
					s_config = parsedOpts.firstValue(CONFIG_FILE_ALIAS);
				// An empty path or a missing file skips all config reading without an error.
				if (!StringUtil.isNullOrEmpty(s_config) && StringUtil.fileExists(s_config))
				{
					iniconfig = IniConfig.load(s_config);

					if (iniconfig != null)
					{
						if (iniconfig.hasSection(COMMON_SECTION))
						{
							// Runs after the command-line check, so common.protocol in the file
							// wins over -t and resets the driver type.
							if (!StringUtil.isNullOrEmpty(iniconfig.getValue(COMMON_SECTION,PROTOCOL_OPTION)))
							{
								s_protocol = iniconfig.getValue(COMMON_SECTION,PROTOCOL_OPTION);
								if (s_protocol != null)
								{
									if (s_protocol.equalsIgnoreCase(PROTOCOL_TDS))
										stmtType.setType(2);
									else
										stmtType.setType(1);
								}
							}
						}

						// Only one protocol section is read, for example tdsd when the protocol is
						// TDS and mysqld otherwise, including when the protocol is null.
						String protocolSection=MYSQLD_SECTION;
						if ((s_protocol != null) && s_protocol.equalsIgnoreCase(PROTOCOL_TDS))
						{
							protocolSection=TDSD_SECTION;
						}
						if (iniconfig.hasSection(protocolSection))
						{
							// Integer.parseInt throws on a non-numeric value, which reaches the
							// outer catch and fails startup with the generic error.
							if (!StringUtil.isNullOrEmpty(iniconfig.getValue(protocolSection,PORT_OPTION)))
								i_port = Integer.parseInt(iniconfig.getValue(protocolSection,PORT_OPTION));
							if (!StringUtil.isNullOrEmpty(iniconfig.getValue(protocolSection,MAX_CONNECTIONS_OPTION)))
								i_maxConnections = Integer.parseInt(iniconfig.getValue(protocolSection,MAX_CONNECTIONS_OPTION));
							if (!StringUtil.isNullOrEmpty(iniconfig.getValue(protocolSection,SESSION_TIMEOUT_OPTION)))
								i_sessionTimeout = Integer.parseInt(iniconfig.getValue(protocolSection,SESSION_TIMEOUT_OPTION));
							if (!StringUtil.isNullOrEmpty(iniconfig.getValue(protocolSection,VERBOSITY_OPTION)))
								i_verbosity = Integer.parseInt(iniconfig.getValue(protocolSection,VERBOSITY_OPTION));

							// Taken even when empty or absent. A -g value on the command line
							// replaces it later.
							s_logfile = iniconfig.getValue(protocolSection, LOG_FILE_OPTION);

							if (!StringUtil.isNullOrEmpty(iniconfig.getValue(protocolSection,SSL_CERT_OPTION)))
								s_keyFile = iniconfig.getValue(protocolSection,SSL_CERT_OPTION);
							if (!StringUtil.isNullOrEmpty(iniconfig.getValue(protocolSection,SSL_SUBJECT_OPTION)))
								s_subject = iniconfig.getValue(protocolSection,SSL_SUBJECT_OPTION);
							if (!StringUtil.isNullOrEmpty(iniconfig.getValue(protocolSection,SSL_PASSWORD_OPTION)))
								s_keyPassword = iniconfig.getValue(protocolSection,SSL_PASSWORD_OPTION);
						}

						// Keys are user names and values are their passwords, as the later addUser
						// calls show.
						if (iniconfig.hasSection(USERS_SECTION))
							vec1 = iniconfig.getKeys(USERS_SECTION);
						if (iniconfig.hasSection(DATABASES_SECTION))
							vec2 = iniconfig.getKeys(DATABASES_SECTION);
						if (iniconfig.hasSection(ACL_SECTION))
						{
							// Each ACL key is a database name and its value a comma-separated user
							// list. For example, "sales = u1, u2" grants (sales, u1) and (sales,
							// u2) after trimming. The presence of this section also enables grants
							// in the driver.
							stmtType.config("EnableGrant=true");
							vec3 = iniconfig.getKeys(ACL_SECTION);
							if (vec3 != null)
							{
								for (String s : vec3)
								{
									String[] tempUsers = StringUtil.split(iniconfig.getValue(ACL_SECTION, s), ",");
									if (tempUsers != null)
									{
										for (String s2 : tempUsers)
											stmtType.grant(s.trim(), s2.trim());
									}
								}
							}
						}
						else
						{
							// Without an ACL section, every configured user gets every configured database.
							if (vec2 != null && vec1 != null)
							{
								for (String s : vec2)
									for (String s2 : vec1)
										stmtType.grant(s.trim(), s2.trim());
							}
						}

						// Applied for either protocol; each key and value is trimmed before being
						// set as a driver variable.
						if (iniconfig.hasSection(VARIABLES_SECTION))
						{
							Vector<String> varsEntries = iniconfig.getKeys(VARIABLES_SECTION);
							if (varsEntries != null)
							{
								for (String s : varsEntries)
								{
									String val = iniconfig.getValue(VARIABLES_SECTION, s);
									stmtType.setVariable(s.trim(), val.trim());
								}
							}
						}

						// Each entry reaches the driver as a "key=value" string, for example
						// "Timeout=30", and only for TDS.
						if (s_protocol.equalsIgnoreCase(PROTOCOL_TDS))
						{
							if (iniconfig.hasSection(CONFIG_SECTION))
							{
								Vector<String> varsEntries = iniconfig.getKeys(CONFIG_SECTION);
								if (varsEntries != null)
								{
									for (String s : varsEntries)
									{
										String val = iniconfig.getValue(CONFIG_SECTION, s);
										stmtType.config((s.trim() + '=' + val.trim()));
									}
								}
							}
						}
					}
				}

				//Override everything with command line values if specified.
				if (parsedOpts.contains(CONNECTION_ALIAS))
					s_connection = parsedOpts.firstValue(CONNECTION_ALIAS);
				if (parsedOpts.contains(DATABASE_ALIAS))
					s_database = parsedOpts.firstValue(DATABASE_ALIAS);
				if (parsedOpts.contains(USER_ALIAS))
					s_user = parsedOpts.firstValue(USER_ALIAS);
				if (parsedOpts.contains(PASSWORD_ALIAS))
					s_password = parsedOpts.firstValue(PASSWORD_ALIAS);
				// Command-line values replace both the defaults and the config values. Non-numeric
				// input throws and aborts startup.
				if (parsedOpts.contains(PORT_ALIAS))
					i_port = Integer.parseInt(parsedOpts.firstValue(PORT_ALIAS));
				if (parsedOpts.contains(MAX_CONNECTIONS_ALIAS))
					i_maxConnections = Integer.parseInt(parsedOpts.firstValue(MAX_CONNECTIONS_ALIAS));
				// Looked up by long name because session-timeout was registered without an alias.
				if (parsedOpts.contains(SESSION_TIMEOUT_OPTION))
					i_sessionTimeout = Integer.parseInt(parsedOpts.firstValue(SESSION_TIMEOUT_OPTION));
				if (parsedOpts.contains(VERBOSITY_ALIAS))
					i_verbosity = Integer.parseInt(parsedOpts.firstValue(VERBOSITY_ALIAS));
				if (parsedOpts.contains(LOG_FILE_ALIAS))
					s_logfile = parsedOpts.firstValue(LOG_FILE_ALIAS);

				//Initialize Log
				stmtType.setLogInfo(i_verbosity, s_logfile, i_format);

				// The certificate path comes only from the config file and is used only if the
				// file exists. A .pfx extension (compared case-insensitively) gives store type 2,
				// and any other extension gives 6.
				if (!StringUtil.isNullOrEmpty(s_keyFile) && StringUtil.fileExists(s_keyFile))
				{
					int type = 6;
					if (StringUtil.equalsIgnoreCase(".pfx", StringUtil.getExtension(s_keyFile)))
						type = 2;
					stmtType.setSSLCert(type, s_keyFile, s_keyPassword, s_subject);
				}

				// With no -u, every config user is added. With -u and -p, only that pair is added.
				// With -u alone, the config user whose name matches case-insensitively is added
				// under the config's spelling, and if none matches, no user is added.
				if (StringUtil.isNullOrEmpty(s_user))
				{
					// No user specified.  Add all users from the config file.
					if (iniconfig != null && vec1 != null)
						for (String s : vec1)
							stmtType.addUser(s.trim(), iniconfig.getValue(USERS_SECTION, s));
				}
				else
				{
					if (!StringUtil.isNullOrEmpty(s_password))
					{
						//Override username and password from the command line.	
						stmtType.addUser(s_user.trim(), s_password);
					}
					else
					{
						//No password on the command line.  Get the user from the config file.
						if (iniconfig != null && vec1 != null)
							for (String s : vec1)
								if (StringUtil.equalsIgnoreCase(s.trim(), s_user.trim()))
									stmtType.addUser(s.trim(), iniconfig.getValue(USERS_SECTION, s));
					}
				}

				// Without -d, every config database is registered. The first one's connection
				// string becomes s_connection, which is used for the default test.
				if (StringUtil.isNullOrEmpty(s_database))
				{
					// No database specified.  Add all databases from the config file.
					if (iniconfig != null && vec2 != null)
					{
						// When -c is given without -d, every config database is registered with
						// that same command-line connection string instead of its own.
						String s_given = s_connection;
						for (String s : vec2)
						{
							String s_value = StringUtil.isNullOrEmpty(s_given) ? iniconfig.getValue(DATABASES_SECTION, s) : s_given;
							s_value = ConnectionStringUtil.normalize(s_value);
							stmtType.addDatabase(s.trim(), s_value.trim());
							htable.put(s.trim().toUpperCase(), s_value.trim());
							// Only the entry at index 0 sets s_connection. For example, with keys
							// [A, B], A's normalized string is the one tested by default.
							if (vec2.indexOf(s) == 0)
								s_connection = s_value;
						}
					}
				}
				else
				{
					//Check for a connection string.
					if (!StringUtil.isNullOrEmpty(s_connection))
					{
						//A connection string was specified.
						s_connection = ConnectionStringUtil.normalize(s_connection);
						// With both -d and -c, only that one database is registered, under the
						// command-line name, and the config databases are ignored.
						stmtType.addDatabase(s_database.trim(), s_connection.trim());
					}
					else
					{
						//No connection string specified.
						if (iniconfig != null && vec2 != null)
						{
							// With -d but no -c, only config entries matching the name
							// case-insensitively are registered. If none matches, s_connection
							// stays null.
							for (String s : vec2)
							{
								if (!StringUtil.equalsIgnoreCase(s.trim(), s_database.trim()))
									continue;
								s_connection = iniconfig.getValue(DATABASES_SECTION, s);
								s_connection = ConnectionStringUtil.normalize(s_connection);
								stmtType.addDatabase(s.trim(), s_connection.trim());
							}
						}
					}

					// The key is the upper-cased command-line name, for example "Sales" becomes
					// "SALES", so --test sales finds it.
					htable.put(s_database.trim().toUpperCase(), s_connection.trim());
				}

				//Without an ACL, grant the command line user access to the command line database.
				if (null==vec3)
				{
					// vec3 is null whenever no config was loaded or it has no acl section, so this
					// adds one grant on top of the cross-product grants above. Without -d or -u,
					// the names passed are empty strings.
					stmtType.grant(s_database.trim(), s_user.trim());
				}

				/*
				 * Attempt to use the log file
				 */
				try 
				{
					// A failure to write the startup line is only logged as an error, and startup
					// continues.
					StringUtil.writeLine(MessageFormatter.format("{0} remoting server is starting.", new Object[]{daemonName}),  stmtType.getLogFileFullName());
				} 
				catch (FunctionException e) 
				{
					stmtType.logError(MessageFormatter.format("The remoting server can't write to the log file at '{0}'. Error: {1}.", new Object[]{stmtType.getLogFileFullName(), e.getMessage()}));
				}

				/*
				 * Check the connection string.
				 */
				if (StringUtil.isNullOrEmpty(s_connection))
				{
				  // Reached when neither -c nor any registered config database produced a
				  // connection string.
				  throw MessageFormatter.createException("",
			                "The connection string cannot be empty.",
			                new Object[0]);
				}
				// The connection string may hold credentials, so its value is not logged.
				stmtType.logInfo(MessageFormatter.format("The connection string is {0}.", new Object[]{  "********"}));

				/*
				 * Test the connection to verify the connection string is properly formatted.
				 */
				if (parsedOpts.contains(TEST_OPTION))
				{
					// The --test value picks a registered database by name through htable. An
					// empty or unknown name falls back to s_connection, the default database's
					// string.
					String tdatabase = parsedOpts.firstValue(TEST_OPTION);
					if (!StringUtil.isNullOrEmpty(tdatabase) && htable.containsKey(tdatabase.toUpperCase()))
					{
						stmtType.testConnection((String)htable.get(tdatabase.toUpperCase()));
					}
					else
					{
						stmtType.testConnection(s_connection);
					}
				}
				else
				{
					stmtType.testConnection(s_connection);
				}
				// Reached only if testConnection returned without throwing. A throw goes to the
				// catch below, so the port, limits and start are never applied.
				stmtType.logInfo(MessageFormatter.translate("Test connection successful."));

				/*
				 * Configure the listener.
				 */
				stmtType.setLocalPort(i_port);
				// Takes the command-line value if given, otherwise the protocol section value,
				// otherwise 25.
				stmtType.setMaxConnections(i_maxConnections);
				stmtType.setSessionTimeout(i_sessionTimeout);

				/*
				 * Start the remoting server.
				 */
				stmtType.start(daemonName);

				// Logged only after start returns, together with the port actually used.
				stmtType.logInfo(MessageFormatter.format("{0} remoting server starts.", new Object[]{daemonName}));
				stmtType.logInfo(MessageFormatter.format("Local port: {0}.", new Object[]{""+i_port}));
			}

		}
		catch (Exception ex)
		{
			// The real cause appears only in this log line. The caller receives a generic
			// RemotingException, and any error from shutdown is swallowed so it cannot hide that
			// exception.
			stmtType.logError(MessageFormatter.format("Error: {0}",  new Object[]{  StringUtil.getErrorMessage(ex)}));
			daemonControl.printUsage(daemonName, aos);
			if (stmtType != null){
				try {stmtType.shutdown();}catch(Exception e1){}
			}
			throw   MessageFormatter.createException("RemotingException", "The remoting daemon can not be started.", new Object[0]);
		}

	}

	 /**
	  * Builds a fresh OptionSet on each call. Registration order follows the groups below, and the
	  * test option is the only one with an optional value and no alias.
	  */
	 static OptionSet buildOptions() throws FunctionException
	{
		OptionSet aos = new OptionSet();

		//First the common options.
		addOption(aos, HELP_OPTION, HELP_ALIAS, MessageFormatter.translate("Display this help and exit."));

		//Now the database options.	
		addFlagOption(aos, DATABASE_OPTION, DATABASE_ALIAS, MessageFormatter.translate("The database that clients will use to connect. If multiple databases are specified in the config file, connections are allowed to only the database specified on the command line."), true);	
		addFlagOption(aos, USER_OPTION, USER_ALIAS, MessageFormatter.translate("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."), true);	
		addFlagOption(aos, PASSWORD_OPTION, PASSWORD_ALIAS, MessageFormatter.translate("The user allowed to connect. Use a configuration file to configure multiple users. If a user is specified on the command line, then only that user is given access."), true);	
		addFlagOption(aos, CONNECTION_OPTION, CONNECTION_ALIAS, MessageFormatter.translate("The connection string used to connect to the data source being surfaced.  If no connection string is specified on the command line, the connection string is read from the config file."), true);	

		//Now the server connection options.
		addFlagOption(aos, PORT_OPTION, PORT_ALIAS, MessageFormatter.translate("The port number to use to listen for TCP/IP connections. The default is 3306."), true);
		addFlagOption(aos, MAX_CONNECTIONS_OPTION, MAX_CONNECTIONS_ALIAS, MessageFormatter.translate("The maximum number of allowed TCP/IP connections. The default value is 25 connections."), true);
		// A null alias means the option can be given only as --session-timeout.
		addFlagOption(aos, SESSION_TIMEOUT_OPTION, null, MessageFormatter.translate("The session timeout time in seconds. The default is 20."), true);

		//Now configuration options.
		addFlagOption(aos, CONFIG_FILE_OPTION, CONFIG_FILE_ALIAS, MessageFormatter.translate("The path of configuration file for the daemon."), true);
		addFlagOption(aos, PROTOCOL_OPTION, PROTOCOL_ALIAS, MessageFormatter.translate("The protocol used for remoting. The options are: MYSQL or TDS. The default value is MYSQL."), true);

		//Now the log options.
		addFlagOption(aos, LOG_FILE_OPTION, LOG_FILE_ALIAS, MessageFormatter.translate("The path of the logfile."), true);
		addFlagOption(aos, VERBOSITY_OPTION, VERBOSITY_ALIAS, MessageFormatter.translate("The verbosity of the log. The options are 1 (errors only), 2 (informational). The default is 1."), true);

		//Finally, special options.
		addOptionWithDefault(aos, TEST_OPTION, "", MessageFormatter.translate("The database to test the connection with. If this property is not specified, the default database is used."), "Database");

		//Node-Lock and version options
		addOption(aos, NODE_ID_OPTION, NODE_ID_ALIAS, MessageFormatter.translate("Displays the NodeId of this machine."));
		addOption(aos, LICENSE_OPTION, LICENSE_ALIAS, MessageFormatter.translate("Installs the license on this machine. This option will prompt you for the type of license and other details."));
		// Registered without an alias, so it is reachable only by its long name.
		addOption(aos, VERSION_OPTION, null, MessageFormatter.translate("Displays the version of the driver."));

		return aos;
	}

	/**
	 * Builds the option set and parses args against it. startServer consumes the returned
	 * registry, reading values by alias.
	 */
	public static NameRegistry parseArgs(String[] args) throws Exception
	{
		OptionSet aos = buildOptions();
		return (new OptionParser()).parse(aos, args);
	}
}
