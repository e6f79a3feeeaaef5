package GarnoRio;

/**
 * Helper class to handle caching of values with a set timeout.
 *
 */
class TimedEntry
{
	public long timestamp;
	public Object value;

	public boolean isExpired(int maxAge)
	{
		return System.currentTimeMillis() - timestamp > (maxAge * 1000);
	}
}
