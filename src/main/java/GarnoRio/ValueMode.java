package GarnoRio;

/** How empty and null values are reported (the EmptyValueMode and NullValueMode properties). */
public enum ValueMode {
	DEFAULT_EMPTY,
	EMPTY_AS_NULL,
	DEFAULT_NULL,
	NULL_AS_EMPTY;

	public static ValueMode parseEmptyValueMode(String value) throws FunctionException {
		if (value == null || value.length() == 0 || value.equalsIgnoreCase("EmptyAsEmpty")) {
			return DEFAULT_EMPTY;
		} else if (value.equalsIgnoreCase("EmptyAsNull")) {
			return EMPTY_AS_NULL;
		}
		throw ErrorFactory.create("ConnectionException", "The value of EmptyValueMode is not recognized: [{0}]. Possible values are EmptyAsEmpty and EmptyAsNull.", value);
	}

	public static ValueMode parseNullValueMode(String value) throws FunctionException {
		if (value == null || value.length() == 0 || value.equalsIgnoreCase("NullAsNull")) {
			return DEFAULT_NULL;
		} else if (value.equalsIgnoreCase("NullAsEmpty")) {
			return NULL_AS_EMPTY;
		}
		throw ErrorFactory.create("ConnectionException", "The value of NullValueMode is not recognized: [{0}]. Possible values are NullAsNull and NullAsEmpty.", value);
	}
}
