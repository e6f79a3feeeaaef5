package GarnoRio;

/** A formatter ([attr | name(params)]) or SQL function, found by name through FormatterRegistry2. */
public interface Formatter {
	/** The rsb:info markup that describes the formatter. */
	String getInfo();

	/** Applies the formatter to the attribute values (null when the attribute does not exist) with the parameters. */
	String invoke(String[] values, String[] params) throws FunctionException;
}
