package GarnoRio;

/** The XML reader's event sink under the event names SoapParser's handler uses (text, CDATA, instruction, entity, error ...). */
interface SaxHandler extends XmlEventSink {
	void onText(String text);

	void onCdata(String text);

	void onInstruction(String contents);

	void onSkip(String id);

	void onError(int errNo, String msg);

	default void onCharacters(String ch) {
		onText(ch);
	}

	default void onBytes(byte[] bytes) {
		onCdata(ByteMemory.bytesToString(bytes));
	}

	default void onProcessingInstruction(String target) {
		onInstruction(target);
	}

	default void onEntityReference(String value) {
		onSkip(value);
	}

	default void onNamespaceCode(int code, String desc) {
		onError(code, desc);
	}

	default void onDoctype(String text) {
	}

	default void onElementAttributes(String tagName, String[] attributes) {
	}
}
