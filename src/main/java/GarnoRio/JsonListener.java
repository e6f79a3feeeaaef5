package GarnoRio;

/** The JSON parser's events as a record mapper takes them (onStart, onEnd, onValue); see JsonEventHandler. */
public interface JsonListener extends JsonEventHandler {
	void onStart(String name);

	void onEnd(String name);

	void onValue(String rawValue);

	default void startElement(String name) {
		onStart(name);
	}

	default void endElement(String name) {
		onEnd(name);
	}

	default void characters(String value) {
		onValue(value);
	}

	default void whitespace(String text) {
	}

	default void error(int code, String message) {
	}
}
