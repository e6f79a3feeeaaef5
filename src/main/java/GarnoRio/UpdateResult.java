package GarnoRio;

/** The result of an INSERT/UPDATE/DELETE as the executor builds it: a FreshBooksGeneralDescription. */
public class UpdateResult extends FreshBooksGeneralDescription {

	public UpdateResult(String[] values, ColumnDescriptor[] columns, FreshBooksConnection connection) {
		super(values, columns, connection);
	}
}
