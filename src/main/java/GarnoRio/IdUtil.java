/*
 * Helpers that build an identifier from an object's hash and the current time, and that add an
 * email domain to a bare name.
 */
package GarnoRio;

class IdUtil {
	public static String generateId(IdOwner source) {
		String seed = source.hashCode() + "";
		// The current millisecond time is added to the seed's hash, so ids for the same object
		// differ over time.
		seed += (System.currentTimeMillis() + seed.hashCode());
		seed = Base64Codec.convert(6, seed);
		seed = Base64Codec.convert(8, seed);
		return seed;
	}
	public static String mergeEmailAddress(String originalList, String newList) {
		String email = newList;
		if (email.indexOf('<') > 0) {
			int start = email.indexOf('<') + 1;
			if (start > 0) {
				int end = email.indexOf('>', start);
				if (end > start) {
					email = email.substring(start, end);
				} else {
					email = email.substring(start);
				}
			}
		}
		if (originalList.indexOf('@') < 0) {
			int indexOfAt = email.indexOf('@');
			String suffix = "";
			if (indexOfAt > 0) {
				suffix = email.substring(indexOfAt);
			} else {
				// When the address has no '@', or starts with one, the whole address is treated as
				// the domain.
				suffix = "@" + email;
			}
			if (originalList.indexOf(suffix) < 0) {
				originalList += suffix;
			}
		}
		return originalList;
	}
}
