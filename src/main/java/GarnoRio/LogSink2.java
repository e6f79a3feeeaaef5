/*
 * Callback interface for log output: entries with message, level and text, plain and coded
 * messages, numeric metrics and level changes.
 */
package GarnoRio;

public interface LogSink2 {

	void logEntry(String message, int level, String text);

	void logMessage(String text);

	void logCode(int code, String text);

	void logLevel(int level);

	void logMetric(int code, long value, int count);

	void setLevel(int level);

	void logTagged(int code, String text);

}
