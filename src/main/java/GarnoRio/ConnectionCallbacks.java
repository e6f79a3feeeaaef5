/*
 * Declares the callbacks an implementer receives for connection status, warnings, info codes,
 * query details, results and byte data, plus a close method. Only the argument lists are fixed
 * here, and all behaviour belongs to the implementer.
 */
package GarnoRio;

public interface ConnectionCallbacks
{
	public void handleStatus(int index, String message);
	public void handleConnection(String server, int port, String sessionId);
	public void handleWarning(int index, String message);
	public void handleInfo(int code, String message);
	public void handleQuery(String sql, String server, String username, String password, int port, int connectionSettings, int udpPort, String tempDir, int[] options);
	public void handleResult(String key, int type, int i, String message);
	public void handleData(int key, byte[] data, int offset, int length, String type, String dataType, int dataSize);
	public void close();
}
