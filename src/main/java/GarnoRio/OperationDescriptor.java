package GarnoRio;

/** The rsb:info of a script or operation: its name, description, methods (GET,POST,...) and properties. */
public class OperationDescriptor {
	public String name;
	public String path;
	public String description;
	public String methods;
	public String properties;
	public String info;

	public OperationDescriptor(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/** The description, or an operation's whole rsb:info: then its desc and properties attributes give them. */
	public void setDescription(String description) {
		if (description != null && description.trim().startsWith("<rsb:info")) {
			info = description;
			description = infoAttribute("desc");
			properties = infoAttribute("properties");
		}
		this.description = description;
	}

	/** An attribute of the rsb:info element (its values may be unquoted words). */
	private String infoAttribute(String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\s" + name + "\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\"|([^\\s/>]+))")
				.matcher(info.substring(0, info.indexOf('>') + 1));
		return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
	}

	/** The operation's rsb:info, as setDescription was given it. */
	public String toXml() {
		return info;
	}
}
