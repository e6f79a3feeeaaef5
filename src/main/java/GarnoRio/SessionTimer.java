package GarnoRio;

import java.util.Timer;

/** The idle-session timer of the remoting driver. */
class SessionTimer extends Timer {
	SessionTimer() {
		super("remoting session timer", true);
	}

	public void stop() {
		cancel();
	}
}
