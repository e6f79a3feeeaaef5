package GarnoRio;

import java.io.IOException;

/** The request a script run starts from (a ResultFactory makes the run's _input item from it). */
interface HttpRequest {
	/** The body of the request, as text. */
	String getBody() throws IOException;

	default String readBody() throws IOException {
		return getBody();
	}
}
