/*
 * Callback for status, a value with text, and progress as a current count against a total.
 */
package GarnoRio;

public interface StatusListener2 {
	void onStatus(int value, String text);
	void onProgress(long current, int total);
}
