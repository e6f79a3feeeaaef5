/*
 * Holds per-session execution settings on top of BaseSession: timeouts, thread switching, GUI
 * event pumping, culture strings and an optional recording file. A static initializer derives
 * jdkVersion, and androidVersion on Dalvik, from system properties once per class load and picks
 * the shared jdkSimulator from it. handleAttribute maps named string attributes onto the fields.
 * Waiting, interrupting and pending-count changes synchronize on the inherited lock. Recording
 * needs setRecordFile before openRecordFile; after that, writeRecordEntry appends expect or send
 * lines until closeRecordFile.
 */
package GarnoRio;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ExecutionConfig extends BaseSession{
	protected boolean useDaemonThreads = false;
	protected SessionHandler handler = null;
	/**
	 * Number of pending items; multiplied by timeoutMs, it gives the time budget counted from
	 * startTime.
	 */
	protected int pendingCount = 0;
	/**
	 * Zero means no timing is running; see recordStartTime.
	 */
	protected long startTime = 0;
	protected boolean absoluteTimeout = false;
	/**
	 * Per-item timeout; handleAttribute only ever sets it to 1 or 1000.
	 */
	protected int timeoutMs = 1000;

	protected Thread currentThread = null;
	/**
	 * Earlier values of currentThread, pushed by switchThread and restored by popThread.
	 */
	private Vector threadStack = new Vector();

	protected boolean synchronizeEvents = false;
	private boolean useMasterThread = true;

	private boolean guiAvailable = false;

	private boolean useCustomQueue = true;

	private String recordFile = "";
	private FileOutputStream recordStream = null;

	private String threadCulture = "";
	private String threadUiCulture = "";

	private static boolean awtAvailable = true;


	static final String modeNames[] ={"CLIENT", "SERVER", "INFO"};
	protected static JdkSimulator jdkSimulator = null;
	protected static int jdkVersion = 1;
	protected static String androidRelease = "";
	protected static double androidVersion = 0;

	static {
		// Any Exception or Error while loading the AWT event queue class marks AWT unavailable,
		// and the constructor passes that flag to setGuiAvailable.
		try {
			awtAvailable = Class.forName("java.awt.EventQueue")!=null;
		} catch(Exception e) {
			awtAvailable = false;
		} catch (Error e) {
			awtAvailable = false;
		}
		String s = System.getProperty("java.version", "1.1");
		if(System.getProperty("java.vm.name").equals("Dalvik"))
		{
			try
			{
				androidRelease = (String)(Class.forName("android.os.Build$VERSION").getField("RELEASE").get(null));
				String release = androidRelease.trim();
				// Keeps the leading digits plus the first dot. For "4.4.2", index 1 is skipped and
				// the loop stops at the second dot, so 4.4 is parsed. A failure leaves
				// androidVersion at 0.
				int p = release.indexOf(".");
				for(int i = 0; i < release.length(); i++) {
					if(i == p) {
						continue;
					}
					if(!Character.isDigit(release.charAt(i))) {
						release = release.substring(0, i);
						break;
					}
				}
				androidVersion = Double.parseDouble(release);
			}
			catch(Exception e) {}
			catch(Error e) {}
		}
		// Versions are compared as strings, so "1.6.0_45" is below "1.7" but not below "1.6" and
		// gives 6. Anything from "1.8" upward also maps to 7.
		if(s.equals("0") && System.getProperty("java.vm.name").equals("Dalvik")){//Dalvik
			jdkVersion = 5;
		}
		else if(s.compareTo("1.2") < 0){
			jdkVersion = 1;
		}
		else if(s.compareTo("1.3") < 0){
			jdkVersion = 2;
		}
		else if(s.compareTo("1.4") < 0){
			jdkVersion = 3;
		}
		else if(s.compareTo("1.5") < 0){
			jdkVersion = 4;
		}
		else if(s.compareTo("1.6") < 0){
			jdkVersion = 5;
		}
		else if(s.compareTo("1.7") < 0){
			jdkVersion = 6;
		}
		else if(s.compareTo("1.8") < 0){
			jdkVersion = 7;
		}
		else {
				jdkVersion = 7;
		}
		selectJdkSimulator(jdkVersion);
	}

	static int getJdkVersion() {
		return jdkVersion;
	}

	/**
	 * A level above the detected jdkVersion only prints a message and returns false, so no
	 * simulator is chosen.
	 */
	private static boolean checkJdkSupported(int jdk) {
		if(jdk>jdkVersion) {
			System.err.println("Cannot simulate JDK " + jdk
					+ ". Current JDK is " + System.getProperty("java.version", "unknown") + ".");
			return false;
		}
		return true;
	}

	/**
	 * Levels below 2 get Jdk11Simulator, 2 and 3 get Jdk12Simulator, and 4 and above get
	 * Jdk14Simulator, so a detected level of 6 yields Jdk14Simulator.
	 */
	private static void selectJdkSimulator(int jdk) {
		if(checkJdkSupported(jdk)) {
			if(jdk<2) {
				jdkSimulator = new Jdk11Simulator();
			}
			else if(jdk<4) {
				jdkSimulator = new Jdk12Simulator();
			}
			else {
				jdkSimulator = new Jdk14Simulator();
			}
		}
	}


	ExecutionConfig(Object ownerComponent) {
		super(ownerComponent);
		// If setGuiAvailable throws, the labeled break skips the JDK check and useCustomQueue
		// stays true. Otherwise a JDK level of 7 or above turns the custom queue off.
		tryGuiAvailable: try {
			setGuiAvailable(awtAvailable);
			if(getJdkVersion()>=7) {
				useCustomQueue = false;
			}
		} catch(CodedException e) {
			break tryGuiAvailable;
		}
	}


	protected void setUseMasterThread(boolean value) {
		useMasterThread = value;
	}

	protected boolean isUseMasterThread() {
		return useMasterThread;
	}

	protected void setSynchronizeEvents(boolean v) {
		synchronizeEvents = v;
	}

	protected boolean isSynchronizeEvents() {
		return synchronizeEvents;
	}

	/**
	 * Switches only when useMasterThread is set; the previous thread stays on threadStack until
	 * popThread.
	 */
	void enterMasterThread() {
		if(useMasterThread) {
			switchThread(ThreadMonitor.current());
		}
	}

	/**
	 * Pushes the old value, which may be null, only when the thread actually changes.
	 */
	void switchThread(Thread newThread) {
		if(currentThread!=newThread) {
			threadStack.addElement(currentThread);
			currentThread = newThread;
		}
	}

	/**
	 * Restores the most recently pushed thread; with an empty stack, the current thread becomes
	 * null.
	 */
	void popThread() {
		if(threadStack.size()>0) {
			currentThread = (Thread) threadStack.elementAt(threadStack.size()-1);
			threadStack.removeElementAt(threadStack.size()-1);
		}
		else {
			currentThread = null;
		}
	}

	public String getThreadCulture() {
		return threadCulture;
	}

	public void setThreadCulture(String threadCulture) {
		this.threadCulture = threadCulture;
	}

	public String getThreadUiCulture() {
		return this.threadUiCulture;
	}

	public void setThreadUiCulture(String threadUiCulture) {
		this.threadUiCulture = threadUiCulture;
	}

	/**
	 * A get returns the value as text, and a set falls through to return an empty string. Unknown
	 * names go to the superclass handler.
	 */
	@Override
	protected String handleAttribute(Attribute attr) throws CodedException{
		if(attr.is("AbsoluteTimeout")) {
			if(attr.isGet()) {
				return "" + isAbsoluteTimeout();
			}
			else {
				setAbsoluteTimeout(attr.getBoolean());
			}
		}
		else if(attr.is("UseMasterThread")) {
			if(attr.isGet()) {
				return "" + isUseMasterThread();
			}
			else {
				setUseMasterThread(attr.getBoolean());
			}
		}
		else if(attr.is("SynchronizeEvents")) {
			if(attr.isGet()) {
				return "" + isSynchronizeEvents();
			}
			else {
				setSynchronizeEvents(attr.getBoolean());
			}
		}
		else if(attr.is("TimeoutInMilliseconds")) {
			if(attr.isGet()) {
				// Reports true only when timeoutMs is 1; a set stores 1 for true and 1000 for
				// false.
				return "" + (timeoutMs==1);
			}
			else {
				timeoutMs = attr.getBoolean()?1:1000;
			}
		}
		else if(attr.is("GuiAvailable")) {
			if(attr.isGet()) {
				return "" + isGuiAvailable();
			}
			else {
				this.setGuiAvailable(attr.getBoolean());
			}
		}
		else if (attr.is("RecordToFile")){
			if(attr.isGet()) {
				return getRecordFile();
			}
			else {
				setRecordFile(attr.getValue());
			}

		}
		else if (attr.is("UseCustomAWTEventQueue")){
			if(attr.isGet()) {
				return ""+isUseCustomQueue();
			}
			else {
				setUseCustomQueue(attr.getBoolean());
			}

		}
		else if (attr.is("ThreadCulture")){
			if(attr.isGet()) {
				return getThreadCulture();
			}
			else {
				setThreadCulture(attr.getValue());
			}
		}
		else if (attr.is("ThreadUICulture")){
			if(attr.isGet()) {
				return getThreadUiCulture();
			}
			else {
				setThreadUiCulture(attr.getValue());
			}

		}
		else if (attr.is("UseDaemonThreads")){
			if(attr.isGet()) {
				return useDaemonThreads+"";
			}
			else {
				useDaemonThreads = attr.getBoolean();
			}
		}
		else {
			return super.handleAttribute(attr);
		}
		return "";
	}

	public void setAbsoluteTimeout(final boolean value) {
		this.absoluteTimeout = value;
	}

	public boolean isAbsoluteTimeout() {
		return absoluteTimeout;
	}

	public void setRecordFile(String recordFile) {
		this.recordFile = recordFile;
	}

	public String getRecordFile() {
		return this.recordFile;
	}

	/**
	 * The count changes under lock, which is then passed to ThreadMonitor.wakeAll, the same lock
	 * waitMillis waits on.
	 */
	public void setPendingCount(int v) {
		synchronized(lock) {
			this.pendingCount = v;
			ThreadMonitor.wakeAll(lock);
		}
	}

	public int getPendingCount() {
		return pendingCount;
	}

	public boolean isUseCustomQueue() {
		return useCustomQueue;
	}

	public void setUseCustomQueue(boolean useCustomQueue) {
		this.useCustomQueue = useCustomQueue;
	}

	/**
	 * With synchronizeEvents set, this first switches to the master thread. It then restarts
	 * timing and clears currentRequest, all under lock.
	 */
	void endSession() {
		synchronized(lock) {
			if(synchronizeEvents) {
				enterMasterThread();
			}
			recordStartTime();
			currentRequest = null;
		}
	}

	void recordStartTime() {
		// With no pending items, timing stops at 0; otherwise the clock restarts from now.
		this.startTime = this.pendingCount==0?0:System.currentTimeMillis();
	}

	public void interrupt() throws CodedException{
		raiseInterrupt();
	}

	void raiseInterrupt() {
		synchronized(this.lock) {
			// Sets error 301 and wakes threads waiting on lock, so a thread inside waitMillis
			// reaches its second checkError call.
			this.setError(new CodedException(301, "Interrupted."));
			ThreadMonitor.wakeAll(this.lock);
		}
	}

	/**
	 * Only a breakpoint interrupt while the session is not completed raises the error.
	 */
	@Override
	public void onInterrupt(boolean breakPoint) {
		if(breakPoint && !completed) {
			raiseInterrupt();
		}
	}


	@Override
	public void setGuiAvailable(final boolean guiAvailable) throws CodedException{
		synchronized(lock) {
			this.guiAvailable = guiAvailable;
		}
	}

	@Override
	public boolean isGuiAvailable() {
		return this.guiAvailable;
	}

	/**
	 * Only a relative timeout with timing running restarts the clock.
	 */
	public void refreshStartTime(int timeout) {
		if(!absoluteTimeout && startTime!=0) {
			//Refresh start time.
			recordStartTime();
		}
	}

	public void yieldBriefly() throws CodedException {
		this.waitMillis(50);
	}

	void yieldRemaining() throws CodedException {
		// With startTime 10000, pendingCount 3, timeoutMs 1000 and now at 12500, the wait is 500
		// ms; with timing off, it is 100 ms. A spent budget gives a negative value, and waitMillis
		// throws the 201 timeout.
		int waitTime = startTime==0?100:(int) (startTime+pendingCount*timeoutMs-System.currentTimeMillis());
		this.waitMillis(waitTime);
	}

	/**
	 * A negative time throws 201 before anything else. Errors are checked before and after the
	 * wait, and one call waits at most 20 ms, so a 500 ms request waits only 20 ms here.
	 */
	void waitMillis(int millis) throws CodedException {
		synchronized(lock) {
			if(millis<0) {
				throw new CodedException(201, "Timeout.");
			}
			checkError();
			if(this.guiAvailable) {
				EventPump.pumpEvents(this);
			}
			if(millis>0) {
				ThreadMonitor.waitOn(lock, millis>20?20:millis);
			}
			checkError();
		}

	}



	/**
	 * Closes any open stream first. An empty recordFile leaves recording off; otherwise the file
	 * is opened in append mode, and an IOException becomes error 303.
	 */
	void openRecordFile() {
		this.closeRecordFile();
		if(recordFile.length()>0) {
			try {
				recordStream = new FileOutputStream(recordFile, true);
			} catch(IOException e) {
				throw new CodedException(303, "Error opening file to record.");
			}
		}
	}

	void closeRecordFile() {
		if(recordStream!=null) {
			try {
				recordStream.close();
			} catch(IOException e) {
			} finally {
				// Cleared even when close fails, so writeRecordEntry stops writing.
				recordStream = null;
			}
		}
	}

	void writeRecord(int receiveFlag, byte[] data, int dataPos, int count) {
		writeRecordEntry(receiveFlag, data, dataPos, count, "");
	}

	void writeRecordEntry(int receiveFlag, byte[] data, int dataPos, int count, String propertyName) {
		// Writes only when a stream is open and there is data or a property name to write.
		if(recordStream!=null && (count>0||propertyName.length()>0)) {
			try {
				// Flag 0 records received data as an expect -exact line, and 1 records sent data
				// as a send -nonewline line; other flags write nothing.
				switch(receiveFlag) {
					case 0:
					{
						recordStream.write(StringEncoder.bytesOf("\r\nexpect -exact \""));
						writeEscaped(StringEncoder.subArray(data, dataPos, count));
						writeEscaped(StringEncoder.encode(propertyName));
						recordStream.write(StringEncoder.bytesOf("\"\r\n"));
					}
					break;
					case 1:
					{
						recordStream.write(StringEncoder.bytesOf("\r\nsend -nonewline \""));
						writeEscaped(StringEncoder.subArray(data, dataPos, count));
						writeEscaped(StringEncoder.encode(propertyName));
						recordStream.write(StringEncoder.bytesOf("\"\r\n"));
					}
					break;
				}
			} catch(IOException e) {
				throw new CodedException(304, "Error writing recorded data to file.");
			}

		}
	}

	void writeEscaped(byte[] ab) {
		try {
			for(int i = 0; i<ab.length; i++) {
				char c = (char) ab[i];
				// Bytes outside the range from space to 'z', other than CR and LF, become
				// three-digit octal escapes: 0x07 gives \007, and 0xE9 (233) gives \351. Negative
				// bytes cast to chars above 'z', and the 0xFF mask keeps b within 0 to 255.
				if(c!='\n' && c!='\r' && (c<' ' || c>'z')) {
					int b = ab[i] & 0xFF;
					String val = "\\"+((b>>6)&7)+((b>>3)&7)+((b)&7);
					recordStream.write(StringEncoder.bytesOf(val));
				}
				else {
					// Backslash, dollar, quote and square brackets get a backslash prefix so they
					// stay literal inside the quoted line.
					if(c=='\\'||c=='$'||c=='"'||c=='{'||c=='}'||c=='['||c==']') {
						recordStream.write(StringEncoder.bytesOf("\\"));
					}
					recordStream.write(c);
				}
			}
		} catch(IOException e) {
			throw new CodedException(304, "Error writing recorded data to file.");
		}
	}
}
