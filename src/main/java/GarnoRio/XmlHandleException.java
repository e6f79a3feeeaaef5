package GarnoRio;

/** An error reading or writing an XML document. */
public class XmlHandleException extends FunctionException {
	public XmlHandleException(String message) {
		super("xml", message);
	}

	public XmlHandleException(Exception cause) {
		super("xml", CryptoException2.describe(cause), cause);
	}
}
