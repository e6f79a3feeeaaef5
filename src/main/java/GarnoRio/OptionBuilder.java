package GarnoRio;

/** Builds one option of the daemon's command line. */
class OptionBuilder {
	private String longOpt;
	private String argName;
	private String description;
	private boolean hasArg;
	private boolean optionalArg;

	public OptionBuilder withLongOpt(String longOpt) {
		this.longOpt = longOpt;
		return this;
	}

	public OptionBuilder hasArg() {
		this.hasArg = true;
		return this;
	}

	public OptionBuilder hasOptionalArg() {
		this.optionalArg = true;
		return this;
	}

	public OptionBuilder withArgName(String argName) {
		this.argName = argName;
		return this;
	}

	public OptionBuilder withDescription(String description) {
		this.description = description;
		return this;
	}

	public NameEntry create() {
		return createWithAlias(null);
	}

	public NameEntry createWithAlias(String alias) {
		NameEntry e = new NameEntry(longOpt, alias == null || alias.length() == 0 ? null : alias);
		e.argName = argName;
		e.description = description;
		e.hasArg = hasArg;
		e.optionalArg = optionalArg;
		return e;
	}
}
