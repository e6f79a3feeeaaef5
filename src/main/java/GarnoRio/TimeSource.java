package GarnoRio;

interface TimeSource {
	long nowMillis();

	/** The time as MySQL writes a DATETIME (yyyy-MM-dd HH:mm:ss). */
	default String getValue() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(nowMillis()));
	}
}
