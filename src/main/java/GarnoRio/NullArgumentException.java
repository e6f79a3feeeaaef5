package GarnoRio;

/** The .NET ArgumentNullException: a required argument, named by the message, is null. */
public class NullArgumentException extends IllegalArgumentException {
	public NullArgumentException(String paramName) {
		super("Value cannot be null. Parameter name: " + paramName);
	}
}
