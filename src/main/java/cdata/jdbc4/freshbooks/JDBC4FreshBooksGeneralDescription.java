package cdata.jdbc4.freshbooks;

import GarnoRio.ColumnDescriptor;
import GarnoRio.ExecutionContext;
import GarnoRio.FreshBooksGeneralDescription;
import GarnoRio.ResultMetadata;

import java.util.List;

/** The in-memory result JdbcObjectFactory makes on JDBC 4 runtimes: a FreshBooksGeneralDescription. */
public class JDBC4FreshBooksGeneralDescription extends FreshBooksGeneralDescription {

	public JDBC4FreshBooksGeneralDescription(List<ExecutionContext> rows, ColumnDescriptor[] columns, ResultMetadata meta) {
		super(rows, columns, meta);
	}

	public JDBC4FreshBooksGeneralDescription(String[] values, ColumnDescriptor[] columns, ResultMetadata meta) {
		super(values, columns, meta);
	}
}
