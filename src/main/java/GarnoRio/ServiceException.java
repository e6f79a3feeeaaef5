package GarnoRio;

/** FunctionException under the name that these files use. */
public class ServiceException extends FunctionException {
	public ServiceException(String code, String message) {
		super(code, message);
	}
}
