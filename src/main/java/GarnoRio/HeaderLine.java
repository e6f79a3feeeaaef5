package GarnoRio;

/** One MIME header: name and value. */
class HeaderLine {

	private final String name;
	private final String value;

	HeaderLine(String name, String value) {
		this.name = name == null ? "" : name;
		this.value = value == null ? "" : value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
}
