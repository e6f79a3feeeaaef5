/*
 * Declares the callbacks a listener implements to receive events. The overloads of handle, report
 * and log differ only in their parameters, which carry an integer event type, message text, schema
 * names, column names and values, command text, proxy credentials, raw buffers, and size and page
 * counts.
 */
package GarnoRio;

/**
 * This interface is used to return events to a listener.
 **/
public interface EventSink
{
	public abstract void handle(int type, String message);
	
	public abstract void handle(String schema, int type, String message);
	
	public abstract void report(int type, String message);

	public abstract void handle(int type);
	
	public abstract void log(int type, String message);
	
	public abstract void handle(String columnName, String columnValue);
	
	public abstract void handle(String schema, boolean[] columnValues);
	
	public abstract void handle(String schema, String commandText, String schemaPath, String proxyUser, String proxyPassword, boolean proxyIsTrusted);
	
	public abstract void handle(byte[] buffer, String schema, String commandText, String schemaPath, boolean[] columnValues);

	public abstract void handle(String commandText);
	
	public abstract void handle(int type, long size, int numPages);
	
	public abstract void report(String schema, int type, String message);

	public abstract void report(int type);
}
