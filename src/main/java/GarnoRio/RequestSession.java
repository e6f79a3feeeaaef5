package GarnoRio;

/** The session of a request: its user (when signed in) and the response the writers report HTTP errors on. */
public class RequestSession {
	/** The HTTP response of the request, as the host hands it in. */
	public interface Response {
		int getStatus();

		void sendError(int status, String message) throws Exception;

		void flush() throws Exception;
	}

	private String userName;
	private Response response;

	public RequestSession(String userName, Response response) {
		this.userName = userName;
		this.response = response;
	}

	public boolean isAuthenticated() {
		return userName != null && userName.length() > 0;
	}

	public String getUserName() {
		return userName;
	}

	public Response getResponse() {
		return response;
	}
}
