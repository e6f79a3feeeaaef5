package GarnoRio;

import java.util.List;

/** The in-memory result set under the factory's name: a MemoryResultSet. */
public class FreshBooksGeneralDescription extends MemoryResultSet {

	public FreshBooksGeneralDescription(List<ExecutionContext> rows, ColumnDescriptor[] columns, ResultMetadata meta) {
		super(rows, columns, meta);
	}

	public FreshBooksGeneralDescription(String[] values, ColumnDescriptor[] columns, ResultMetadata meta) {
		super(values, columns, meta);
	}
}
