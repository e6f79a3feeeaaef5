package GarnoRio;

/** A callback of the auto-cache result set: a row read, or the end of the rows (true when all were read). */
public interface CacheStore {
	void accept(Object value) throws Exception;
}
