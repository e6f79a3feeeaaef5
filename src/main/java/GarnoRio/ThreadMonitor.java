package GarnoRio;

/** Static helpers for threads and monitors: the calling thread, waiting on a monitor and waking its waiters. */
class ThreadMonitor {
	static Thread current() {
		return Thread.currentThread();
	}

	/** Waits on the monitor (held by the caller) for at most the given time. */
	static void waitOn(Object monitor, int millis) {
		try {
			monitor.wait(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Wakes every thread waiting on the monitor (held by the caller). */
	static void wakeAll(Object monitor) {
		monitor.notifyAll();
	}

	static void notifyWaiters(Object monitor) {
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	static void signal(Object monitor) {
		notifyWaiters(monitor);
	}
}
