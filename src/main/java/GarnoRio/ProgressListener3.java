/*
 * Declares callbacks for typed event messages and for progress reports with current, total and
 * count values and a completion flag.
 */
package GarnoRio;

public interface ProgressListener3 {
	
	void onEvent(
		int type, String message
	);

	void onProgress(
		int type
		, String name
		, String value
		, int current
		, int total
		, int count
		, String detail
		, boolean complete
	);
}
