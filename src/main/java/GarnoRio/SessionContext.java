package GarnoRio;

/** The session of the request the current thread serves; the host that takes the request sets it, null outside one. */
public class SessionContext {
	private static final ThreadLocal<RequestSession> current = new ThreadLocal<RequestSession>();

	public static RequestSession current() {
		return current.get();
	}

	public static void set(RequestSession session) {
		current.set(session);
	}
}
