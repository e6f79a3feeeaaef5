/*
 * Keeps one shared log target per absolute path, keyed by its upper-cased form and
 * reference-counted across callers. A background daemon thread writes the lines. acquire creates
 * or reuses an entry and raises its level to the highest requested. release lowers the count; at
 * zero it stops the writer, waits for its thread and drops the entry. logMessage filters by level
 * and optionally timestamps the line. It then hands the line to the sink, and after that either to
 * the listener or to the pending queue, which a LogWriter drains on writerThread using pending as
 * the shared monitor.
 */
package GarnoRio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class LogFile {

    private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * This map goes from upper-cased absolute path to instance and is guarded by its own monitor
     * in acquire, lookup and release.
     */
    private static Hashtable instances = new Hashtable();

    private String upperPath;
    private String path;
    private int level;
    /**
     * This value is parsed from acquire's delimiter argument only when the entry is created, and
     * is passed to the LogWriter.
     */
    private long timestamp;
    private int refCount;
    private LogWriter writer;
    /**
     * The pending queue also serves as the lock and wait monitor shared with the writer.
     */
    private Vector pending = new Vector();
    private Thread writerThread;
    private LogListener listener;
    private LogSink sink;

    private LogFile(String upperPath, String path) {
        this.upperPath = upperPath;
        this.path = path;
        this.level = 0;
        this.timestamp = 0L;
        this.refCount = 0;
        this.writer = null;
        this.writerThread = null;
    }

    public void setListener(LogListener listener) {
        this.listener = listener;
    }

    /** Also hands each line to a sink (as reportError with the line's level). */
    public void addSink(LogSink sink) {
        this.sink = sink;
    }

    public String getKey() {
        return this.upperPath;
    }

    public String getPath() {
        return this.path;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * The level is never lowered: acquiring "x.log" at 2 and then at 5 leaves level 5 and refCount
     * 2. The result is null when the absolute path is empty.
     */
    public static LogFile acquire(String uri, int level, String delimiter) {
        LogFile result;
        synchronized(instances) {
            LogFile logFile = null;
            String absolutePath = (new File(uri)).getAbsolutePath();
            if (absolutePath != null && absolutePath.length() > 0) {
                String key = absolutePath.toUpperCase();
                if (instances.containsKey(key)) {
                    logFile = (LogFile)instances.get(key);
                    ++logFile.refCount;
                    if (level > logFile.level) {
                        logFile.level = level;
                    }
                }
                else {
                    logFile = new LogFile(key, absolutePath);
                    logFile.level = level;
                    logFile.timestamp = StringUtil.toLong(delimiter);
                    logFile.refCount = 1;
                    instances.put(key, logFile);
                }
            }

            result = logFile;
        }

        return result;
    }

    /**
     * An existing entry is returned without counting; otherwise a new unregistered instance at
     * level 0 is returned.
     */
    public static LogFile lookup(String uri) {
        LogFile result;
        synchronized(instances) {
            LogFile logFile = null;
            String absolutePath = (new File(uri)).getAbsolutePath();
            if (absolutePath != null && absolutePath.length() > 0) {
                String key = absolutePath.toUpperCase();
                if (instances.containsKey(key)) {
                    logFile = (LogFile)instances.get(key);
                }
                else {
                    logFile = new LogFile(key, absolutePath);
                }
            }

            result = logFile;
        }

        return result;
    }

    /**
     * The uri is used as the map key as is, so callers must pass the upper-cased absolute path
     * that getKey returns. The instances lock is held while waiting for the writer thread.
     */
    public static void release(String uri) {
        synchronized (instances) {
            if (StringUtil.isEmpty(uri)) {
                return;
            }

            if (!instances.containsKey(uri)) {
                return;
            }

            LogFile logFile = (LogFile) instances.get(uri);
            --logFile.refCount;
            if (logFile != null && logFile.refCount == 0) {
                logFile.stopWriter();
                logFile.waitForWriter();
                if (instances.containsKey(uri)) {
                    instances.remove(uri);
                }
            }

        }
    }

    /**
     * This spins until the writer thread ends, and returns at once if no thread was ever started.
     */
    public void waitForWriter() {
        if (this.writerThread != null) {
            do {
                if (!this.writerThread.isAlive()) {
                    return;
                }
            } while (true);
        }
    }

    public void log(int level, String message) {
        this.logMessage(level, message, null,true);
    }

    public void logWithArgs(int level, String message, String[] args) {
        this.logMessage(level, message, args, true);
    }

    public void logMessage(int level, String message, String[] args, boolean stamped) {

        if (StringUtil.isEmpty(this.path)) {
            return;
        }
        if (message == null) {
            return;
        }
        // Level -1 always passes; otherwise a level above the threshold is dropped unless a
        // listener is set. For example, with threshold 2, a level 3 line is dropped without a
        // listener and delivered with one.
        if ((level != -1) && (level > this.level) && (null == this.listener)) {
            return;
        }

        String formatted = message;
        if (args != null && args.length > 0) {
            formatted = StringUtil.format(message, args);
        }

        StringBuilder sb = new StringBuilder();
        // only prepend log line with timestamp if it will NOT be sent to a listener instead it will be written to disk
        if(stamped && listener == null){
            String timestamp;
            // The shared static SimpleDateFormat is not thread-safe, so calls to it are
            // serialized.
            synchronized (TIMESTAMP_FORMAT) {
                timestamp = TIMESTAMP_FORMAT.format(new Date());
            }
            // Leading CR, LF and tab characters stay before the timestamp, so "\nabc" becomes a
            // line break followed by "timestamp\tlevel\tabc".
            int i = 0;
            while(i < formatted.length()){
                char c = formatted.charAt(i);
                if(c == '\r' || c == '\n' || c == '\t') {
                    sb.append(c); i++;
                }
                else{
                    break;
                }
            }
            sb.append(timestamp).append("\t").append(level).append("\t").append(formatted.substring(i));
        }
        else{
            sb.append(formatted);
        }
        // The sink receives every line that passes the filter, whether or not a listener is set.
        if (sink != null) {
            sink.reportError(level, sb.toString());
        }
        if (listener != null) {
            listener.onLogLine(sb.toString(), level);
        } else {
            enqueue(sb.toString());
        }

    }

    public boolean isIdle() {
        synchronized (pending) {
            boolean writerIdle = (writer == null) || writer.isIdle();
            return (pending.size() == 0) && writerIdle;
        }
    }

    private void stopWriter() {

        if (writer != null) {
            synchronized (pending) {
                writer.stop();
            }
        }


    }

    /**
     * The add, the writer start and the notifyAll all happen under one lock, so a writer waiting
     * on pending sees the new line.
     */
    private void enqueue(String message) {

        synchronized (pending) {
            pending.add(message);
            startWriter();
            wakeAll(pending);
        }

    }

    private void startWriter() {

        // A single LogWriter is reused; only its thread is recreated when the previous one has
        // ended. As a daemon thread, it does not keep the JVM running.
        if (writer == null) {
            writer = new LogWriter(path, timestamp, pending);
        }

        if (writerThread == null || !writerThread.isAlive()) {
            writerThread = new Thread(writer);
            writerThread.setDaemon(true);
            writerThread.start();
        }

    }


    private static void wakeAll(Object monitor) {
        // notifyAll throws unless the caller holds this monitor, as enqueue does.
        monitor.notifyAll();
    }

}
