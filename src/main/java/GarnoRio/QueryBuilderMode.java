package GarnoRio;

/** Where the columns of a table come from: sys_tablecolumns rows, the table script's info, or the data. */
public enum QueryBuilderMode {
	FROM_COLUMNS,
	FROM_SCRIPTINFO,
	FROM_DATA
}
