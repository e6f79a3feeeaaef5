package GarnoRio;

/**
 * Callback interface of overloaded methods named a, b and c, told apart only by their parameter
 * lists: a numeric code with a message, identifiers with arrays of names, flags or values, column
 * metadata, or a statement id with raw parameter bytes.
 */
public interface RemotingHandler
{
	public void a(int code, String msg);

	public void a(String name, int flags, String nonce);

	public void b(int code, String msg);

	public void a(int flags);

	public void c(int code, String msg);

	public void a(String warnings, String driverName);

	public void a(String id, String[] resultNames);

	public void a(String id, boolean[] resultDomains);

	public void a(String id, String allCode, String[] errorCode, String[] t_vals);

	public void a(String id, String type, String schema, String tableName, String columnName, boolean ciOnly);

	public void a(byte dateData[], String id, String type, String id1, boolean resultApproximateLengths[]);

	public void a(String id);

	public void b(int protocol);

	public void b(String id, int fetchLength, String dateColumns);

	public void a(int data, long statementId, int cursorType, byte[] parameters);
}
