/*
 * Declares callbacks, one per kind of scanned element: keyed entries, code tokens, plain or tag
 * text, tags, and numbers with a length.
 */
package GarnoRio;

public interface TokenHandler
{
	void handleEntry(String key, int t1, String data);
	void handleCode(int token);
	void handleCodeText(int token, String data);
	void handleText(String data);
	void handleTagText(int token, String data);
	void handleTag(int token);
	void handleNumber(int t1, long number, int len);
}
