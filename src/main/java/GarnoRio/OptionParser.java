package GarnoRio;

/** Parses the daemon's arguments: -a value, --name value or --name=value; an option with an optional value takes the next argument unless it is an option. */
class OptionParser {
	public NameRegistry parse(OptionSet options, String[] args) throws FunctionException {
		NameRegistry result = new NameRegistry();
		for (int i = 0; args != null && i < args.length; i++) {
			String arg = args[i];
			if (!arg.startsWith("-") || arg.equals("-") || arg.equals("--"))
				throw ErrorFactory.create("OptionException", "Unexpected argument: {0}", arg);
			String name = Normalizer.normalize(arg);
			String value = null;
			int eq = name.indexOf('=');
			if (eq > 0) {
				value = name.substring(eq + 1);
				name = name.substring(0, eq);
			}
			NameEntry option = options.find(name);
			if (option == null)
				throw ErrorFactory.create("OptionException", "Unrecognized option: {0}", arg);
			NameEntry parsed = option.copy();
			if (value == null && option.hasArg && i + 1 < args.length && !(option.optionalArg && args[i + 1].startsWith("-")))
				value = args[++i];
			if (value == null && option.hasArg && !option.optionalArg)
				throw ErrorFactory.create("OptionException", "Missing argument for option: {0}", name);
			if (value != null)
				parsed.getValues().add(value);
			result.register(parsed);
		}
		return result;
	}
}
