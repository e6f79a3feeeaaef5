package GarnoRio;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * One client of the MySQL remoting server, on its own thread: the protocol 4.1 handshake, login with
 * mysql_native_password, then commands (COM_QUERY, COM_INIT_DB, COM_FIELD_LIST, COM_PING, COM_QUIT). A query is
 * classified into the statement classes of the query handler (SHOW, SET, SELECT @@, account statements, CALL, or the
 * driver's SQL) and run by SchemaMetadataProvider; results go back as OK, ERR or text result-set packets.
 */
class MySqlSession extends SessionHandler implements ConnectionInfo {
	// long password, found rows, long flag, connect with db, protocol 4.1, transactions, secure connection, plugin auth
	private static final int CAPABILITIES = 1 | 2 | 4 | 8 | 512 | 8192 | 32768 | 0x80000;
	private static final int STATUS_AUTOCOMMIT = 2;

	private final MySqlRemoting server;
	private final Socket socket;
	private final String key;
	private final SchemaMetadataProvider handler;
	private final PropertyBag session;
	private final byte[] scramble = new byte[20];
	private InputStream in;
	private OutputStream out;
	private int sequence = 0;
	private int charset = 33;
	private String user = "";
	private String database = "";
	private String savedDatabase = null;
	private Object schemaInfo;
	private boolean connected = true;

	MySqlSession(MySqlRemoting server, Socket socket, String key) {
		this.server = server;
		this.socket = socket;
		this.key = key;
		this.session = new PropertyBag(server.getVariables(), key);
		this.handler = new SchemaMetadataProvider(server.connections);
		try {
			handler.init(this, this);
		} catch (DatabaseException e) {
			throw new FunctionException("mysql", e.getMessage(), e);
		}
	}

	/** Starts the session's thread; this server offers no TLS, so a session that must use it does not start. */
	@Override
	boolean open(boolean ssl) {
		if (ssl) {
			server.reportError(key, 2026, "The server requires SSL, which this MySQL remoting server does not offer.");
			close();
			return false;
		}
		Thread t = new Thread(this::run, "mysql session " + key);
		t.setDaemon(true);
		t.start();
		return true;
	}

	@Override
	void refresh() {
	}

	private void run() {
		try {
			in = socket.getInputStream();
			out = socket.getOutputStream();
			if (login())
				while (command())
					;
		} catch (Exception e) {
			if (connected && !socket.isClosed()) {
				server.reportError(key, 2013, CryptoException2.describe(e));
				try {
					sendError(new ErrorMessage(1105, "HY000", CryptoException2.describe(e)));
				} catch (IOException e2) {
				}
			}
		} finally {
			close();
		}
	}

	private void close() {
		connected = false;
		try {
			socket.close();
		} catch (IOException e) {
		}
		server.sessionClosed(key);
	}

	// Handshake and login.

	private boolean login() throws Exception {
		new SecureRandom().nextBytes(scramble);
		for (int i = 0; i < scramble.length; i++)
			scramble[i] = (byte)(33 + (scramble[i] & 0x7f) % 94);
		OutputBuffer p = new OutputBuffer();
		p.write(10);
		nulString(p, ProductInfo.VERSION);
		p.writeInt(Integer.parseInt(key));
		p.write(scramble, 0, 8);
		p.write(0);
		p.writeShort(CAPABILITIES & 0xffff);
		p.write(charset);
		p.writeShort(STATUS_AUTOCOMMIT);
		p.writeShort(CAPABILITIES >>> 16);
		p.write(scramble.length + 1);
		p.write(new byte[10]);
		p.write(scramble, 8, 12);
		p.write(0);
		nulString(p, MysqlConstants.NATIVE_AUTH_PLUGIN);
		sequence = 0;
		writePacket(p.toByteArray());

		byte[] r = readPacket();
		int[] at = { 0 };
		int clientCaps = readInt(r, at, 4);
		readInt(r, at, 4);
		charset = r[at[0]] & 0xff;
		at[0] += 24;
		user = readNul(r, at);
		byte[] token;
		if ((clientCaps & 0x200000) != 0)
			token = readBytes(r, at, (int)readLength(r, at));
		else if ((clientCaps & 32768) != 0)
			token = readBytes(r, at, r[at[0]++] & 0xff);
		else
			token = readNul(r, at).getBytes(StandardCharsets.UTF_8);
		String db = (clientCaps & 8) != 0 && at[0] < r.length ? readNul(r, at) : "";
		String plugin = (clientCaps & 0x80000) != 0 && at[0] < r.length ? readNul(r, at) : MysqlConstants.NATIVE_AUTH_PLUGIN;
		if (!MysqlConstants.NATIVE_AUTH_PLUGIN.equals(plugin)) {
			OutputBuffer s = new OutputBuffer();
			s.write(0xfe);
			nulString(s, MysqlConstants.NATIVE_AUTH_PLUGIN);
			s.write(scramble);
			s.write(0);
			writePacket(s.toByteArray());
			token = readPacket();
		}

		String host = socket.getInetAddress().getHostAddress();
		String password = server.getPassword(user);
		if (password == null || !MessageDigest.isEqual(token, nativeToken(password)) || !server.authorize(key, user, db, host)) {
			sendError(new ErrorMessage(1045, "28000", MessageFormatter.format("Access denied for user '{0}'@'{1}' (using password: {2})", user, host, token.length > 0 ? "YES" : "NO")));
			return false;
		}
		if (db.length() > 0 && !useDatabase(db))
			return false;
		sendOk(new DoneMessage());
		return true;
	}

	/** The mysql_native_password answer to the scramble: SHA1(password) XOR SHA1(scramble + SHA1(SHA1(password))); empty for no password. */
	private byte[] nativeToken(String password) throws Exception {
		if (password.length() == 0)
			return new byte[0];
		MessageDigest sha = MessageDigest.getInstance("SHA-1");
		byte[] p1 = sha.digest(password.getBytes(StandardCharsets.UTF_8));
		byte[] p2 = sha.digest(p1);
		sha.update(scramble);
		byte[] x = sha.digest(p2);
		for (int i = 0; i < x.length; i++)
			x[i] ^= p1[i];
		return x;
	}

	private boolean useDatabase(String db) throws IOException {
		for (String name : getDatabases()) {
			if (name.equalsIgnoreCase(db)) {
				database = name;
				return true;
			}
		}
		if (server.getDatabase(db) != null)
			sendError(new ErrorMessage(1044, "42000", MessageFormatter.format("Access denied for user '{0}'@'{1}' to database '{2}'", user, socket.getInetAddress().getHostAddress(), db)));
		else
			sendError(new ErrorMessage(1049, "42000", MessageFormatter.format("Unknown database '{0}'", db)));
		return false;
	}

	// Commands.

	private boolean command() throws Exception {
		byte[] p;
		try {
			sequence = 0;
			p = readPacket();
		} catch (EOFException e) {
			return false;
		}
		server.notifyReceived(key, p);
		String arg = new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
		switch (p[0]) {
			case MysqlConstants.COMMAND_1:
				return false;
			case MysqlConstants.COMMAND_2:
				if (useDatabase(arg))
					sendOk(new DoneMessage());
				return true;
			case MysqlConstants.COMMAND_3:
				query(arg);
				return true;
			case MysqlConstants.COMMAND_4:
				fieldList(arg);
				return true;
			case MysqlConstants.COMMAND_14:
				sendOk(new DoneMessage());
				return true;
			default:
				sendError(new ErrorMessage(1047, "08S01", "Unknown command"));
				return true;
		}
	}

	private void fieldList(String arg) throws IOException {
		String table = arg.indexOf(0) < 0 ? arg : arg.substring(0, arg.indexOf(0));
		try {
			ItemList items = (ItemList)handler.execute(table, database, charset);
			for (int i = 0; i < items.size(); i++) {
				OutputBuffer p = columnDefinition(items.getItem(i));
				p.write(0xfb);
				writePacket(p.toByteArray());
			}
			writePacket(eof());
		} catch (DatabaseException e) {
			sendError(new ErrorMessage(1105, "HY000", e.getMessage()));
		}
	}

	private void query(String sql) throws Exception {
		Object result;
		try {
			result = execute(sql);
		} catch (DatabaseException e) {
			result = new ErrorMessage(1105, "HY000", e.getMessage());
		} catch (Exception e) {
			result = new ErrorMessage(1105, "HY000", CryptoException2.describe(e));
		}
		if (result == null)
			return;
		server.processMessage(key, result);
		if (result instanceof ErrorMessage)
			sendError((ErrorMessage)result);
		else if (result instanceof InfoMessage)
			sendResultSet((InfoMessage)result);
		else
			sendOk(result instanceof DoneMessage ? (DoneMessage)result : new DoneMessage());
	}

	/** Classifies the statement and runs it through the query handler; null when the answer is sent already. */
	private Object execute(String sql) throws Exception {
		String text = sql.trim();
		while (text.endsWith(";"))
			text = text.substring(0, text.length() - 1).trim();
		QueryParser parser = new QueryParser(text);
		Token first = TokenUtil.nextSignificantToken(parser);
		String word = first.text.toUpperCase();
		Statement2 statement;
		if (word.equals("SHOW") || word.equals("DESCRIBE") || word.equals("DESC"))
			statement = new CommandStatement(parser);
		else if (word.equals("SET") && !parser.peek().equals("PASSWORD"))
			statement = new SetStatementParser(new IdentifierTokenizer(text));
		else if (word.equals("USE"))
			return useDatabase(parser.next().text) ? new DoneMessage() : null;
		else if (word.equals("SET") || word.equals("LOCK") || word.equals("UNLOCK") || word.equals("COMMIT") || word.equals("ROLLBACK") || word.equals("GRANT")
			|| word.equals("RENAME") || ((word.equals("CREATE") || word.equals("DROP")) && parser.peek().equals("USER")))
			statement = new UserStatement(parser);
		else if (word.equals("CALL"))
			statement = new PreparedCall(parser);
		else if (word.equals("SELECT") && !parser.peek().quoted && parser.peek().text.startsWith("@"))
			return variables(parser, text);
		else {
			ParsedQuery parsed = ParsedQuery.parse(text, true);
			if (parsed.getError() != null)
				return ErrorMessage.SYNTAX_ERROR.toResult(CryptoException2.describe(parsed.getError()));
			statement = parsed.node;
			for (ColumnRef c : statement.columns) // the handler reads a column without AS under its name
				if (c.alias == null || c.alias.length() == 0)
					c.alias = c.name;
		}
		return handler.executeStatement(new StatementRequest(text, statement), charset);
	}

	/** SELECT @@[scope.]name or @user_variable [AS alias], ... : one system variable through the handler, others as one row here (a user variable not set is NULL). */
	private Object variables(QueryParser parser, String sql) throws Exception {
		Vector<String[]> items = new Vector<String[]>();
		while (true) {
			String text = parser.next().text;
			String[] scoped = text.substring(text.startsWith("@@") ? 2 : 1).split("\\.", 2);
			String scope = !text.startsWith("@@") ? "@" : scoped.length == 2 ? scoped[0].toUpperCase() : null;
			String name = scoped[scoped.length - 1];
			String label = text;
			Token t = parser.next();
			if (t.equals("AS")) {
				label = parser.next().text;
				t = parser.next();
			}
			items.add(new String[] { scope, name, label });
			if (!t.equals(","))
				break;
		}
		if (items.size() == 1 && items.get(0)[2].startsWith("@@"))
			return handler.executeStatement(new StatementRequest(sql, new VariableCommand(items.get(0)[0], items.get(0)[1])), charset);
		ColumnInfo[] columns = new ColumnInfo[items.size()];
		ResultRow row = new ResultRowImpl();
		for (int i = 0; i < columns.length; i++) {
			String[] item = items.get(i);
			PropertyBag bag = "GLOBAL".equals(item[0]) ? getGlobal() : getSession();
			String value = bag.contains(item[1]) ? bag.get(item[1]) : "@".equals(item[0]) ? null : handler.getVariable(item[1]);
			columns[i] = ColumnDefinitions.text(item[2], item[2]);
			row.put(item[2], value);
		}
		return new InfoMessage("", columns, row);
	}

	// Results.

	private void sendOk(DoneMessage done) throws IOException {
		OutputBuffer p = new OutputBuffer();
		p.write(0);
		length(p, done.affectedRows);
		length(p, done.insertId);
		p.writeShort(STATUS_AUTOCOMMIT);
		p.writeShort(done.warnings);
		if (done.info != null && done.info.length() > 0)
			p.write(done.info.getBytes(StandardCharsets.UTF_8));
		writePacket(p.toByteArray());
	}

	private void sendError(ErrorMessage error) throws IOException {
		OutputBuffer p = new OutputBuffer();
		p.write(0xff);
		p.writeShort(error.getNumber());
		p.write('#');
		p.write(error.getState().getBytes(StandardCharsets.US_ASCII));
		p.write(String.valueOf(error.getText()).getBytes(StandardCharsets.UTF_8));
		writePacket(p.toByteArray());
	}

	private byte[] eof() {
		return new byte[] { (byte)0xfe, 0, 0, STATUS_AUTOCOMMIT, 0 };
	}

	private OutputBuffer columnDefinition(ColumnInfo c) throws IOException {
		OutputBuffer p = new OutputBuffer();
		lenString(p, "def");
		lenString(p, database);
		lenString(p, c.table);
		lenString(p, c.orgTable);
		lenString(p, c.getLabel());
		lenString(p, c.orgName == null || c.orgName.length() == 0 ? c.getName() : c.orgName);
		p.write(0x0c);
		p.writeShort(c.charset == 0 ? charset : c.charset);
		p.writeInt(c.length);
		p.write(c.getType());
		p.writeShort(c.flags);
		p.write(c.decimals);
		p.writeShort(0);
		return p;
	}

	private void sendResultSet(InfoMessage result) throws Exception {
		ColumnInfo[] columns = result.columns;
		OutputBuffer p = new OutputBuffer();
		length(p, columns.length);
		writePacket(p.toByteArray());
		for (ColumnInfo c : columns)
			writePacket(columnDefinition(c).toByteArray());
		writePacket(eof());
		if (result.table != null) {
			while (result.table.moveNext()) {
				String[] values = new String[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = text(result.table.getObject(i + 1), columns[i].getType());
				writePacket(row(values));
			}
		}
		else {
			for (Object o : result.rows) {
				ResultRow r = (ResultRow)o;
				String[] values = new String[columns.length];
				for (int i = 0; i < columns.length; i++)
					values[i] = r.get(columns[i].getName());
				writePacket(row(values));
			}
		}
		writePacket(eof());
	}

	/** A driver value as MySQL text: dates by the column's type, booleans as 1/0. */
	private static String text(Object value, int type) {
		if (value == null)
			return null;
		if (value instanceof java.util.Date)
			return new SimpleDateFormat(type == 10 ? "yyyy-MM-dd" : type == 11 ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss").format((java.util.Date)value);
		if (value instanceof Boolean)
			return ((Boolean)value).booleanValue() ? "1" : "0";
		return value.toString();
	}

	private static byte[] row(String[] values) throws IOException {
		OutputBuffer p = new OutputBuffer();
		for (String v : values) {
			if (v == null)
				p.write(0xfb);
			else
				lenString(p, v);
		}
		return p.toByteArray();
	}

	// Packets.

	private byte[] readPacket() throws IOException {
		byte[] header = readFully(4);
		MysqlConstants.checkPacketHeader(header);
		int length = MysqlConstants.readPacketLength(header);
		sequence = (header[3] & 0xff) + 1;
		return readFully(length);
	}

	private byte[] readFully(int n) throws IOException {
		byte[] b = new byte[n];
		int got = 0;
		while (got < n) {
			int r = in.read(b, got, n - got);
			if (r < 0)
				throw new EOFException();
			got += r;
		}
		return b;
	}

	private void writePacket(byte[] payload) throws IOException {
		byte[] packet = new byte[payload.length + 4];
		packet[0] = (byte)payload.length;
		packet[1] = (byte)(payload.length >> 8);
		packet[2] = (byte)(payload.length >> 16);
		packet[3] = (byte)sequence++;
		System.arraycopy(payload, 0, packet, 4, payload.length);
		out.write(packet);
		out.flush();
		server.notifySent(key, packet);
	}

	private static int readInt(byte[] b, int[] at, int n) {
		int v = 0;
		for (int i = 0; i < n; i++)
			v |= (b[at[0]++] & 0xff) << (8 * i);
		return v;
	}

	private static long readLength(byte[] b, int[] at) {
		int first = b[at[0]++] & 0xff;
		return first < 0xfb ? first : readInt(b, at, first == 0xfc ? 2 : first == 0xfd ? 3 : 4);
	}

	private static byte[] readBytes(byte[] b, int[] at, int n) {
		byte[] r = new byte[n];
		System.arraycopy(b, at[0], r, 0, n);
		at[0] += n;
		return r;
	}

	private static String readNul(byte[] b, int[] at) {
		int start = at[0];
		while (at[0] < b.length && b[at[0]] != 0)
			at[0]++;
		String s = new String(b, start, at[0] - start, StandardCharsets.UTF_8);
		at[0]++;
		return s;
	}

	private static void length(OutputBuffer p, long v) {
		if (v < 0xfb)
			p.write((int)v);
		else if (v < 0x10000) {
			p.write(0xfc);
			p.writeShort((int)v);
		}
		else if (v < 0x1000000) {
			p.write(0xfd);
			p.writeShort((int)v);
			p.write((int)(v >> 16));
		}
		else {
			p.write(0xfe);
			p.writeLong(v);
		}
	}

	private static void lenString(OutputBuffer p, String s) throws IOException {
		byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		length(p, b.length);
		p.write(b);
	}

	private static void nulString(OutputBuffer p, String s) throws IOException {
		p.write(s.getBytes(StandardCharsets.UTF_8));
		p.write(0);
	}

	// The session as the query handler sees it.

	public String getUser() {
		return user;
	}

	public String getDatabase() {
		return database;
	}

	public String[] getDatabases() {
		return server.databasesOf(user);
	}

	public String[] getDatabaseNames() {
		return getDatabases();
	}

	public PropertyBag getSession() {
		return session;
	}

	public PropertyBag getGlobal() {
		return server.getVariables();
	}

	public String getConnectionKey() {
		return key;
	}

	public String getSessionKey() {
		return database;
	}

	public void selectDatabase(String db) {
		if (savedDatabase == null)
			savedDatabase = database;
		database = db;
	}

	public void restoreDatabase(String db) {
		database = savedDatabase != null ? savedDatabase : db;
		savedDatabase = null;
	}

	public void setSchemaInfo(Object info) {
		schemaInfo = info;
	}

	public TimeSource getTimeSource() {
		return System::currentTimeMillis;
	}

	public boolean isConnected() {
		return connected;
	}
}
