package GarnoRio;

/** An option's value read from its text (StringHelper.parseOrDefault): present when the text holds a value. */
class OptionValue implements OptionalValue {
	private final String value;

	private OptionValue(String value) {
		this.value = value;
	}

	/** The option value of the text; text without a value is refused. */
	public static OptionValue parse(String text) {
		if (text == null || text.trim().length() == 0) throw new IllegalArgumentException("No option value.");
		return new OptionValue(text.trim());
	}

	public boolean isPresent() {
		return value != null;
	}

	public Object getValue() {
		return value;
	}
}
