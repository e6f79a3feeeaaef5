package GarnoRio;

/** The rows of a result and the description of its columns, as the TDS writers encode them (columns count from 0). */
interface ResultSetReader {
	int getColumnCount();

	boolean next() throws Exception;

	Object getValue(int column) throws Exception;

	void describe(int column, TdsColumnInfo info);

	/** The table the result reads (for the column metadata of text columns), or null. */
	Metadata getMetadata();
}
