package GarnoRio;

/** The empty result set under the factory's name: an AffectedRowsQuery. */
public class FreshBooksEmptyResultSet extends AffectedRowsQuery {

	public FreshBooksEmptyResultSet() {
		super();
	}

	public FreshBooksEmptyResultSet(int affectedRows) {
		super(affectedRows);
	}
}
