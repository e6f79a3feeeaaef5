package GarnoRio;

/** New rows of metadata results (tables, columns, keys, procedures, info). */
public class MetadataRowFactory {
	public static ResultRow create() {
		return new RowData(new ResultNode());
	}

	public static ExecutionContext createRow() {
		return create();
	}
}
