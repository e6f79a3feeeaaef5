package GarnoRio;

/** The coded exception (CryptoException2) under the name that these files use. */
public class XmlReaderException extends CryptoException2 {
	public XmlReaderException(int code, String message) {
		super(code, message);
	}
}
