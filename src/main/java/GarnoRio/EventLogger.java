package GarnoRio;

/** Told of the errors ScriptLoader meets while it reads a folder of scripts. */
public interface EventLogger {
	void logError(String code, Exception e);
}
