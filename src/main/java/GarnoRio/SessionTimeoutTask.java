package GarnoRio;

import java.util.TimerTask;

/** Closes the remoting sessions that have been idle too long. */
class SessionTimeoutTask extends TimerTask {
	private final RemotingDriver driver;

	SessionTimeoutTask(RemotingDriver driver) {
		this.driver = driver;
	}

	@Override
	public void run() {
		driver.expireIdleSessions();
	}
}
