package GarnoRio;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The writer thread of a LogFile: takes the lines queued in the shared pending list (its monitor) and appends them
 * to the file, rolling over to path with its ?? replaced by 0, 1 ... when a maximum size is set.
 */
class LogWriter implements Runnable {
	private final String path;
	private final long maxSize;
	private final Vector pending;
	private boolean stopped = false;
	private boolean idle = true;

	public LogWriter(String path, long maxSize, Vector pending) {
		this.path = path;
		this.maxSize = maxSize;
		this.pending = pending;
	}

	public boolean isIdle() {
		return idle;
	}

	/** Ends the thread once the queued lines are written (called holding the pending monitor). */
	public void stop() {
		stopped = true;
		pending.notifyAll();
	}

	public void run() {
		OutputStream out = null;
		try {
			out = maxSize > 0 ? new RollingFileOutputStream(path, maxSize, true) : new FileOutputStream(path, true);
			while (true) {
				Object[] lines;
				synchronized (pending) {
					while (pending.size() == 0 && !stopped) {
						idle = true;
						pending.wait(1000);
					}
					if (pending.size() == 0 && stopped) {
						return;
					}
					idle = false;
					lines = pending.toArray();
					pending.clear();
				}
				for (Object line : lines) {
					out.write((line + StringUtil.NEWLINE).getBytes("UTF-8"));
				}
				out.flush();
			}
		} catch (Exception e) {
			// A log that cannot be written is dropped.
		} finally {
			idle = true;
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
