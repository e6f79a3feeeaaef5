/*
 * Callback for error reports by code and description, and for progress by row and table.
 */
package GarnoRio;

public interface LogSink
{
	public void reportError(int code, String desc);
	public void reportProgress(long row, int table);
}
