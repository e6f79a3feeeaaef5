package GarnoRio;

/** The thread and monitor helpers (NetUtil: currentThread, waitOn, notifyAllOn) under the names the kernel calls. */
class ThreadMonitor extends NetUtil {
	static Thread current() {
		return currentThread();
	}

	/** Wakes every thread waiting on the monitor (held by the caller). */
	static void wakeAll(Object monitor) {
		notifyAllOn(monitor);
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
