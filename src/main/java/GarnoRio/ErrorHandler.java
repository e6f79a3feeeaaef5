package GarnoRio;

/** Receives the errors a component reports (XmlWriter2). */
public interface ErrorHandler {
	void handleError(int code, String message);
}
