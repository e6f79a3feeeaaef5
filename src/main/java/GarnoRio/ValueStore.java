package GarnoRio;

/** The key/value store that PendingUpdates writes its queued pairs to. */
interface ValueStore {
	void insert(String key, String value);
}
