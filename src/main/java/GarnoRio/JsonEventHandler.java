package GarnoRio;

/** The events of the JSON parser: a name opens and closes, a value (raw, as in the text), whitespace, an error. */
public interface JsonEventHandler {
	void startElement(String name);

	void endElement(String name);

	void characters(String value);

	void whitespace(String text);

	void error(int code, String message);
}
