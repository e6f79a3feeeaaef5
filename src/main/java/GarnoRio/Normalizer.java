package GarnoRio;

/** Option names as the daemon's parser keeps them: without the leading dashes. */
class Normalizer {
	public static String normalize(String option) {
		if (option == null)
			return "";
		int i = 0;
		while (i < option.length() && option.charAt(i) == '-')
			i++;
		return option.substring(i);
	}
}
