package GarnoRio;

/** RESET ... TIMEOUT n: drops the metadata cached longer than n seconds. */
public class CacheTimeouts {
	public static void apply(int seconds) {
		for (MetaDataCache cache : FreshBooksConnection.metaDataCaches.values()) {
			cache.expire(seconds);
		}
	}
}
