package GarnoRio;

/**
 * The base of the components (the kernel under ExecutionConfig): owner, lock, pending error, encoding and the config hook.
 */
public class BaseSession {
	protected Object owner;
	protected final Object lock = new Object();
	protected Object currentRequest = null;
	protected boolean completed = false;
	private String encoding = "utf-8";
	private CodedException pendingError = null;
	private Exception lastException = null;

	BaseSession(Object owner) {
		this.owner = owner;
	}

	/** Applies a config setting "Name=value", or answers "Name" with its value. */
	public String config(String setting) throws CodedException {
		return handleAttribute(new Attribute(setting));
	}

	protected String handleAttribute(Attribute attr) throws CodedException {
		if (attr.is("Encoding") || attr.is("Charset")) {
			if (attr.isGet())
				return getEncoding();
			setEncoding(attr.getValue());
			return "";
		}
		throw new CodedException(202, "Unknown config setting \"" + attr.getName() + "\".");
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	/** Records an error for the waiting call and reports it. */
	void setError(CodedException e) {
		synchronized (lock) {
			pendingError = e;
			setLastException(e);
		}
		emitError(e.getCode(), e.getMessage());
	}

	/** Throws the recorded error, once. */
	void checkError() throws CodedException {
		synchronized (lock) {
			CodedException e = pendingError;
			pendingError = null;
			if (e != null)
				throw e;
		}
	}

	/** The error hook; subclasses call it emitError or onError. */
	public void emitError(int code, String message) {
		onError(code, message);
	}

	public void onError(int code, String message) {
	}

	public void onInterrupt(boolean breakPoint) {
	}

	public void setGuiAvailable(boolean guiAvailable) throws CodedException {
	}

	public boolean isGuiAvailable() {
		return false;
	}

	/** Called after an AWT event was dispatched while waiting. */
	void afterDispatch() {
	}

	/** Ends the component's work and wakes whoever waits on it. */
	public void close(boolean abort) {
		synchronized (lock) {
			completed = true;
			currentRequest = null;
			ThreadMonitor.wakeAll(lock);
		}
	}
}
