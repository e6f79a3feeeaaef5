package GarnoRio;

import java.io.FileOutputStream;

/** Dumps the stages of an S/MIME message to files named prefix + stage (".input", ".decrypt" ...). */
class DebugLogger {

	private final String prefix;

	DebugLogger(String prefix) {
		this.prefix = prefix == null ? "" : prefix;
	}

	public boolean isEnabled() {
		return this.prefix.length() > 0;
	}

	public void log(String stage, byte[] data, int offset, int length) {
		try (FileOutputStream out = new FileOutputStream(this.prefix + stage, true)) {
			out.write(data, offset, length);
		}
		catch (Exception ignore) {
			// a dump that fails must not stop the message
		}
	}
}
