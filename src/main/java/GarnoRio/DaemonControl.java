package GarnoRio;

/** Prints the daemon's usage. */
class DaemonControl {
	public void printUsage(String name, OptionSet options) {
		StringBuilder sb = new StringBuilder("usage: ").append(name).append(" [options]").append(System.lineSeparator());
		for (NameEntry e : options.options) {
			String head = (e.getAlias() != null ? "-" + e.getAlias() + ", " : "    ") + "--" + e.getName() + (e.hasArg ? " <" + (e.argName == null ? "arg" : e.argName) + ">" : "");
			sb.append("  ").append(String.format("%-32s", head)).append(' ').append(e.description).append(System.lineSeparator());
		}
		System.out.print(sb);
	}
}
