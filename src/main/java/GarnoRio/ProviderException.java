package GarnoRio;

/** The query engine's numbered error under the name the dialects and the result schema use. */
public class ProviderException extends QueryException {
	public ProviderException(int number, String message, Throwable cause) {
		super(number, message, cause);
	}
}
