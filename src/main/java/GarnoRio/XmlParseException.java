/*
 * CipherException subtype carrying an error code and detail, optionally with a cause.
 */
package GarnoRio;

class XmlParseException extends CipherException {
	XmlParseException(int code, String detail) {
		super(code, detail);
	}
	XmlParseException(Throwable t, int code, String detail) {
		super(t, code, detail);
	}
}
