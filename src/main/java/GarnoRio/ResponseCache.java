package GarnoRio;

import java.util.Hashtable;
import java.util.Vector;

public class ResponseCache {
	public static final int DEFAULT_CAPACITY = 200;

	private Hashtable entries = new Hashtable();
	private Object lock = new Object();

	private int capacity = DEFAULT_CAPACITY;

	/**
	 * Gets the maximum size of this cache.
	 * 
	 * @return The capacity of the cache (in number of entries).
	 */
	public int getCapacity() {
		return capacity;
	}

	/**
	 * Sets the maximum size of this cache.
	 * 
	 * @param value
	 *            The capacity of the cache (in number of entries).
	 */
	public void setCapacity(int value) {
		capacity = value;
	}

	/**
	 * Adds the response that is wrapped by the specified cache entry.
	 * 
	 * @param entry
	 *            The cache entry representing the response.
	 */
	public void put(CacheEntry entry) {
		synchronized (lock) {
			HashtableUtil.set(entries, entry.getKey(), entry);

			if (HashtableUtil.size(entries) > capacity)
				evict();
		}
	}

	/**
	 * Retrieves the response wrapped by the cache entry having the specified key.
	 * 
	 * @param key
	 *            The key of the cache entry being requested.
	 * @return The cache entry, or null if there is none or it is no longer valid.
	 */
	public CacheEntry get(byte[] key) {
		synchronized (lock) {
			String id = CacheEntry.keyFor(key);
			CacheEntry entry = (CacheEntry) HashtableUtil.get(entries, id);

			if (entry != null) {
				if (!entry.isValid()) {
					HashtableUtil.set(entries, id, null);
					entry = null;
				}
			}

			return entry;
		}
	}

	/**
	 * Removes the entry chosen as eldest, if any, together with all invalid entries.
	 */
	private void evict() {
		CacheEntry eldest = null;
		KeyIterator iterator = HashtableUtil.keys(entries);
		Vector invalid = new Vector();

		while (iterator.hasNext()) {
			String entryKey = (String) iterator.next();
			CacheEntry entry = (CacheEntry) HashtableUtil.get(entries, entryKey);

			if (!entry.isValid())
				invalid.add(entryKey);

			if (entry.isOlderThan(eldest))
				eldest = entry;
		}

		if (eldest != null)
			HashtableUtil.set(entries, eldest.getKey(), null);

		for (int i = 0; i < invalid.size(); i++)
			HashtableUtil.set(entries, (String) invalid.get(i), null);
	}
}
