package GarnoRio;

import java.util.ArrayList;

/** The result of a statement that returns no rows: an empty result set that carries the count of affected rows. */
public class AffectedRowsQuery extends QueryResult {

	public AffectedRowsQuery() {
		this(-1);
	}

	public AffectedRowsQuery(int affectedRows) {
		rows = new ArrayList<ExecutionContext>();
		recordsAffected = affectedRows;
		metaData = new ResultSetMetaDataImpl(new ColumnDescriptor[0], null);
		initialize();
	}
}
