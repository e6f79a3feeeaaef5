/*
 * Keeps user accounts, per-database privileges, per-table privileges and named connections in four
 * SQL tables reached through one connection string. Every statement is built by string
 * concatenation, with text values passed through escape. initialize must run first: it records the
 * URL that every later call uses to open a fresh SqlHelper, and it creates the tables. All
 * database access goes through executeStatements and queryInto, which synchronize on one static
 * lock shared by every instance, so batches and queries never overlap. loadUsers and the
 * connection loaders turn rows into objects, saveUsers and saveConnections replace table contents
 * wholesale, and hasPrivilege checks database-level rights before table-level rights.
 */
package GarnoRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

class GrantTableStore {
	
	/**
	 * Static, so one lock serializes the open, execute and close steps of every instance, not just
	 * this one.
	 */
	private static Object lock = new Object();
	
	private String databaseUrl = null;
	
// \brief The SQL Table Schema definition
	public static String userTableSql = "CREATE TABLE IF NOT EXISTS `user` " + 
			"(`Host` VARCHAR(60),`User` VARCHAR(16),`Password` VARCHAR(41),CONSTRAINT PK PRIMARY KEY (`Host`, `User`));"; 
	/**
	 * The four privilege columns hold 'Y' or 'N', as written by saveUsers and read back
	 * case-insensitively by loadUsers and hasPrivilege.
	 */
	public static String dbTableSql = "CREATE TABLE IF NOT EXISTS `db` " + 
			"(`Host` VARCHAR(60),`Db` VARCHAR(64),`User` VARCHAR(16),`Select_priv` CHAR(1),`Insert_priv` CHAR(1),`Update_priv` CHAR(1),`Delete_priv` CHAR(1),CONSTRAINT PK PRIMARY KEY (`Host`, `Db`, `User`));"; 
	/**
	 * Table_priv holds a list of operation names, and hasPrivilege searches it by substring.
	 */
	public static String tablesPrivTableSql = "CREATE TABLE IF NOT EXISTS `tables_priv` " + 
			"(`Host` VARCHAR(60),`Db` VARCHAR(64),`User` VARCHAR(16),`Table_name` VARCHAR(64),`Table_priv` VARCHAR(128),CONSTRAINT PK PRIMARY KEY (`Host`, `Db`, `User`, `Table_name`));";
	/**
	 * Name is the key that db.Db rows are matched against in loadUserConnections and
	 * saveConnections.
	 */
	public static String connectionTableSql = "CREATE TABLE IF NOT EXISTS `connection` " + 
			"(`Name` VARCHAR(60),`ConnectionString` TEXT,`Provider` VARCHAR(64),CONSTRAINT PK PRIMARY KEY (`Name`));";

	/* stores the database location and creates the tables */
	public void initialize(String connString) throws Exception  {
		// Assigned before the CREATE statements run, because executeStatements opens its
		// connection from this field.
		databaseUrl = connString;
		executeStatements(new String[] { userTableSql, dbTableSql, 
										tablesPrivTableSql, connectionTableSql
									   });
	}

	/**
	 * Removes every space, upper-cases the text and splits on commas, so "select, Insert" gives
	 * ["SELECT", "INSERT"]; a null value returns null rather than an empty array.
	 */
	public static String[] splitList(String value){
		String[] values = null;
		if(value != null){
			value = value.replace(" ", "").toUpperCase();
			values = value.split(",");
		}
		return values;
		
	}
	public String getDatabaseUrl() {
		return databaseUrl;
	}

	// doubles single quotes so a value can be embedded in an SQL string literal
	private static String escape(String value) {
		// A null value stays null, and appending it to a StringBuilder writes the letters null
		// between the quotes; for example, O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	
// \brief Executes the statements that do not return the result set.
	public void executeStatements(String[] sql) throws Exception {
		// connect to the database.
		synchronized(lock) {
			// A new helper is created for each batch and lives only inside the lock.
			SqlHelper helper = new SqlHelper(databaseUrl);

			try {
				helper.open();

				// execute each statement separately in case of DDL.
				for (int ii = 0; sql != null && ii < sql.length; ii++) {
					// Null entries are skipped; a null array runs nothing but still opens and
					// closes the connection.
					if (sql[ii] != null) {
						helper.setStatement(sql[ii]);

						try {
							helper.execute();
						} catch (Exception e2) {
							// The first failing statement ends the batch, and statements before it
							// have already run; no rollback is issued here. The original exception
							// is replaced by one that quotes the SQL text.
							throw MessageFormatter.createException("query", 
									"Failure executing the SQL statement '{0}'.", 
									new Object[]{sql[ii]});
						}
					}
				}    
			} finally {
				// Runs on success and on failure, so the connection is released before the lock
				// is.
				helper.close();
			}
		}
	}

	/**
	 * Execute the query sql in database and returns the results in a Vector 
	 *
	 **/
	public Vector queryAll(String sql) throws Exception {
		// Passing null skips collecting column names.
		return queryInto(sql, null);
	}
// \brief Execute the a query and retrieves the columns. 
	public Vector queryInto(String sql, ArrayList<String> columns) throws Exception {
		Vector results; 
		synchronized(lock) {
			// Each row becomes a String[] of numColumns entries read by index 0 to numColumns-1; a
			// result with zero columns yields an empty vector.
			results = new Vector();
			SqlHelper helper = new SqlHelper(databaseUrl);
			try {   
				helper.open();  
				helper.setStatement(sql); 
				helper.executeQuery(); 
				int numColumns = helper.getColumnCount();

				if (numColumns > 0) {
					// Names are appended to the caller's list without clearing it, so entries
					// already in it remain.
					for (int ii = 0; columns != null && ii < numColumns; ii++) {
						columns.add(helper.getColumnName(ii));
					}

					while (helper.next()) {
						String[] values = new String[numColumns];

						for (int ii = 0; ii < numColumns; ii++) {
							values[ii] = helper.getString(ii);
						}

						results.add(values);
					}
				}
			}
			finally {
				helper.close();
			}
		}
		return results;
	}

	public ArrayList getUsers() throws Exception {
		// With both arguments null, loadUsers adds no WHERE clause and returns every user.
		return loadUsers(null, null);
	}

	/***
	 *  Loads the users joined with their database privileges. When host and user
	 *  are both given, only the matching users are loaded, most specific host first.
	 */
	public ArrayList loadUsers(String host, String user2) throws Exception {
		ArrayList users = new ArrayList();		

		StringBuilder userq = new StringBuilder();
		userq.append("SELECT `A`.`Host`, `A`.`User`, `A`.`Password`, `B`.`Db`,");
		userq.append("`B`.`Select_priv`, `B`.`Insert_priv`, `B`.`Update_priv`, `B`.`Delete_priv` ");
		userq.append("FROM `user` A LEFT JOIN `db` B ON `A`.`Host`=`B`.`Host` AND `A`.`User`=`B`.`User` ");

		// The filter applies only when both host and user are given; if either is null, all users
		// are loaded.
		if (host != null && user2 != null) {
			userq.append("WHERE ");
			if (host.equalsIgnoreCase("localhost") || host.equals("127.0.0.1")) {
				userq.append("( `A`.`Host`='localhost' OR `A`.`Host`='127.0.0.1' OR ");
				userq.append("'").append(escape(host)).append("' LIKE `A`.`Host` ");
				userq.append(") ");
			} else {
				userq.append("'").append(escape(host)).append("' LIKE `A`.`Host` ");
			}	  
			userq.append("AND `A`.`User`='").append(escape(user2)).append("' ");
			userq.append("ORDER BY `A`.`Host` DESC");
		}  


		// load user information.
		Vector users2 = queryAll(userq.toString());

		// The LEFT JOIN yields one row per db privilege, so rows for the same account are merged
		// here into one UserAccount.
		Hashtable userLookup = new Hashtable();

		// each host/user pair only appears once.
		for (int ii = 0; ii < users2.size(); ii++) {
			String[] values = (String[])users2.get(ii);

			// Rows must have the eight selected columns and a non-null host and user; any other
			// row is skipped.
			if (values.length != 8 || values[0] == null || values[1] == null) {
				continue;
			}

			// check if the host/user pair already exists.
			String key = (values[1] + "@" + values[0]).toUpperCase();

			UserAccount user = null;

			if (userLookup.containsKey(key)) {
				user = (UserAccount)userLookup.get(key);
			}
			else {
				user = new UserAccount(values[0], values[1], values[2]);

				userLookup.put(key, user);
				users.add(user);
			}

			// add the privilege.
			if (values[3] != null) {
				// Db is null when the LEFT JOIN found no db row, so an account without privileges
				// is still returned with none attached.
				DbPrivilege privilege = new DbPrivilege(values[3]);

				// A missing flag counts as "N"; only 'Y' or 'y' grants the operation.
				String select = (values[4] != null && values[4] instanceof String)?((String)values[4]).toUpperCase():"N";
				String insert = (values[5] != null && values[5] instanceof String)?((String)values[5]).toUpperCase():"N";
				String update = (values[6] != null && values[6] instanceof String)?((String)values[6]).toUpperCase():"N";
				String delete = (values[7] != null && values[7] instanceof String)?((String)values[7]).toUpperCase():"N";

				privilege.setSelect("Y".equals(select));
				privilege.setInsert("Y".equals(insert));
				privilege.setUpdate("Y".equals(update));
				privilege.setDelete("Y".equals(delete));

				user.addPrivilege(privilege);
			}
		}

		return users;
	}

	/***
	 * Replaces the stored users and their database privileges.
	 ***/
	public void saveUsers(ArrayList users) throws Exception {
		int numUsers = users.size();

		// The two DELETEs come first and run in the same batch as the INSERTs, so the stored users
		// become exactly the given list and db rows for anyone left out are dropped.
		ArrayList statements = new ArrayList();  

		// clear out existing user info.
		statements.add("DELETE FROM `user`");
		statements.add("DELETE FROM `db`");

		// add the insert statements for each user
		for (int ii = 0; ii < numUsers; ii++) {
			UserAccount user = (UserAccount)users.get(ii);

			// Null entries in the list, and null privileges below, are skipped without error.
			if (user == null) {
				continue;
			}

			// generate the set the sql string.
			StringBuilder sql = new StringBuilder();
			
			sql.append("INSERT INTO `user` (`Host`, `User`, `Password`) VALUES (");
			sql.append("'").append(escape(user.getHost())).append("', ");
			sql.append("'").append(escape(user.getUser())).append("', ");
			sql.append("'").append(escape(user.getPassword())).append("'");
			sql.append(");");

			statements.add(sql.toString());

			// save the connection privileges.
			int numPrivileges = user.getPrivilegeCount();

			for (int jj = 0; jj < numPrivileges; jj++) {
				DbPrivilege privilege = user.getPrivilege(jj);

				if (privilege == null) {
					continue;
				}
				
				// insert privileges for the current user. 
				StringBuilder buffer = new StringBuilder();
				buffer.append("INSERT INTO `db` (`Host`, `Db`, `User`, ");
				buffer.append("`Select_priv`, `Insert_priv`, `Update_priv`, `Delete_priv`) VALUES (");
				buffer.append("'").append(escape(user.getHost())).append("', ");
				buffer.append("'").append(escape(privilege.getDatabase())).append("', ");
				buffer.append("'").append(escape(user.getUser())).append("', ");
				buffer.append("'").append(privilege.canSelect()?"Y":"N").append("', ");
				buffer.append("'").append(privilege.canInsert()?"Y":"N").append("', ");
				buffer.append("'").append(privilege.canUpdate()?"Y":"N").append("', ");
				buffer.append("'").append(privilege.canDelete()?"Y":"N").append("'");
				buffer.append(");");

				statements.add(buffer.toString());
			}
		}

		// execute the statements.
		String[] query = new String[statements.size()];
		for (int ii = 0; ii < statements.size(); ii++)
			query[ii] = (String)statements.get(ii);
		// If any INSERT fails, the DELETEs and any earlier INSERTs have already run.
		executeStatements(query);
	}

	/**
	 * Returns the connections whose Name equals a Db that the user holds in db, where the given
	 * host matches d.Host as a LIKE pattern. Any query or conversion error is swallowed, giving an
	 * empty list or the rows read so far.
	 */
	public ArrayList loadUserConnections(String host, String user) throws Exception {
		ArrayList connections = new ArrayList();

		try {
			// select the connections the user has privileges on.
			StringBuilder buffer = new StringBuilder();
			buffer.append("SELECT c.`Name`, c.`Provider`, c.`ConnectionString` FROM `connection` c WHERE c.`Name` IN (");
			buffer.append(" SELECT d.Db FROM `db` d, `User` u WHERE u.`Host`=d.`Host` AND  u.`User`=d.`User` AND ");
			buffer.append("'").append(escape(host)).append("' LIKE ").append(" d.`Host` ").append(" AND ");
			buffer.append(" d.`User`='").append(escape(user)).append("') ");

			Vector users = queryAll(buffer.toString());

			for (int ii = 0; ii < users.size(); ii++) {
				String[] values = (String[])users.get(ii);

				// Rows without exactly three columns are skipped; the columns are passed as Name,
				// Provider, ConnectionString.
				if (values.length != 3) {
					continue;
				}

				connections.add(new ConnectionEntry(values[0], values[1], values[2]));
			}
		}
		catch (Exception e) {
		}
		return connections;
	}
	/**
	 * Errors are swallowed despite the throws clause, so a failed query returns an empty list.
	 */
	public ArrayList getConnections() throws Exception {
		ArrayList connections = new ArrayList();

		try {
			String query = "SELECT `Name`, `Provider`, `ConnectionString` FROM `connection`";

			Vector users = queryAll(query);

			for (int ii = 0; ii < users.size(); ii++) {
				String[] values = (String[])users.get(ii);

				if (values.length != 3) {
					continue;
				}

				connections.add(new ConnectionEntry(values[0], values[1], values[2]));
			}
		}
		catch (Exception e) {
		}

		return connections;
	}

	/**
	 * Set the connection string into the database.
	 *
	 **/
	public void saveConnections(ArrayList connections) throws Exception {
		int numConnections = connections.size();

		// Slot 0 holds the DELETE and slot ii+1 holds connection ii; a null connection leaves its
		// slot null, which executeStatements skips.
		String[] query = new String[numConnections+1];
		query[0] = "DELETE FROM `connection`";

		// save connections into the database
		StringBuilder databases = new StringBuilder();

		for (int ii = 0; ii < numConnections; ii++) {
			ConnectionEntry connection = (ConnectionEntry)connections.get(ii);
			if (connection == null) {
				continue;
			}
			
			// generate the set the sql string.
			StringBuilder sql = new StringBuilder();
			sql.append("INSERT INTO `connection` (`Name`, `ConnectionString`, `Provider`) VALUES (");
			sql.append("'").append(escape(connection.getName())).append("', ");
			sql.append("'").append(escape(connection.getConnectionString())).append("', ");
			sql.append("'").append(escape(connection.getProvider())).append("'");
			sql.append(");");

			query[ii+1] = sql.toString();

			if (databases.length() > 0) {
				databases.append(" AND ");
			}
			// Builds one exclusion per saved name, for example "`Db` <> 'a' AND `Db` <> 'b'", so
			// only privileges on connections that were not saved are removed.
			databases.append("`Db` <> '").append(escape(connection.getName())).append("'");
		}

		// The connection rows are rewritten first; the privilege cleanup runs as a second batch,
		// with a separate lock acquisition.
		executeStatements(query);

		// remove connection priveleges.
		query = new String[2];
		StringBuilder buffer1 = new StringBuilder();
		buffer1.append("DELETE FROM `db`");
		// With no connections saved, or only null ones, the DELETE has no WHERE and clears every
		// row of db and tables_priv.
		if (databases.length() > 0) {
			buffer1.append(" WHERE ").append(databases.toString());
		}
		query[0] = buffer1.toString();

		StringBuilder buffer2 = new StringBuilder();
		buffer2.append("DELETE FROM `tables_priv`");
		if (databases.length() > 0) {
			buffer2.append(" WHERE ").append(databases.toString());
		}
		query[1] = buffer2.toString();

		executeStatements(query);
	}
	
	/**
	 * Returns false for a null ip, host, username or operation. Returns true without a query when
	 * schema and table are both empty, or when the operation is not exactly SELECT, INSERT, UPDATE
	 * or DELETE (a case-sensitive match, so "select" counts as another operation). Otherwise it
	 * checks the database-level flag, using exact equality on host, then the table-level list,
	 * matching ip as a LIKE pattern against Host.
	 */
	public boolean hasPrivilege(String ip, String host, String username, String operation, String schema, String table) {
		if (ip == null || host == null || username == null)
			return false;
		
		StringBuilder sb = new StringBuilder();// query sql string 
		
        if(operation != null) {
        	if ((schema == null || schema.isEmpty()) && (table == null || table.isEmpty())){
        		return true;
        	}

        	if("SELECT".equals(operation)) {
        		sb.append("SELECT `Select_priv` ");
        	}
        	else if("INSERT".equals(operation)) {
        		sb.append("SELECT `Insert_priv` ");
        	}
        	else if("UPDATE".equals(operation)) {
        		sb.append("SELECT `Update_priv` ");
        	}
        	else if("DELETE".equals(operation)) {
        		sb.append("SELECT `Delete_priv` ");
        	}
        	else{
        		return true;
        	}

        	// Here the host argument is compared with = against Host, while the table-level check
        	// below matches ip with LIKE.
        	sb.append("FROM `Db` WHERE `Host` = '").append(escape(host)).append("' ");
        	sb.append("AND `Db` = '").append(escape(schema)).append("' ");
        	sb.append("AND `User` = '").append(escape(username)).append("' ");
		} else {
			return false;
		}

        try {
			Vector priviledges = queryAll(sb.toString());
			
			for (int i = 0; i < priviledges.size(); i++) {
				String[] values = (String[])priviledges.get(i);
				
				// Only the first column is read; 'Y' in either case grants access.
				String privilege = (values != null && values.length > 0)? values[0]: "";
				
					if (privilege != null && privilege.toUpperCase().equals("Y")) {
						return true;
					}
			}
		} catch (Exception e1) {
		}
        
        // The table-level check needs both schema and table to be non-null; an empty string still
        // proceeds.
        if (schema == null || table == null) {
        	return false;
		}
        
        // select if the operation is allowed on the specific table
        sb = new StringBuilder();
        sb.append("SELECT `Table_priv` ");
        sb.append("FROM `tables_priv` WHERE '").append(escape(ip)).append("' LIKE `Host` ");
        sb.append("AND `User` = '").append(escape(username)).append("' ");
        sb.append("AND `Db` = '").append(escape(schema)).append("' ");
        sb.append("AND `Table_name` = '").append(escape(table)).append("' ");
        
        try {
			Vector privileges = queryAll(sb.toString());

			for (int i = 0; i < privileges.size(); i++) {
				String[] values = (String[])privileges.get(i);
				String allowedOperation = values[0];
				
				// Substring match: a Table_priv of "Select,Insert" upper-cases to "SELECT,INSERT",
				// which contains INSERT. A null Table_priv throws, and the catch below turns that
				// into false.
				if (allowedOperation.toUpperCase().contains(operation))
					return true;
			}
        }catch (Exception ex) {
			return false;
		}
        
        return false;
        
	}
}
