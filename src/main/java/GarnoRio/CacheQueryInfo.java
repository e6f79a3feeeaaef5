package GarnoRio;

import java.util.ArrayList;
import java.util.List;

/** What a cached table of a query holds: the table and its columns (all of them for SELECT *, else those selected). */
public class CacheQueryInfo {
	public final String tableName;
	public final List<ExecutionContext> columns = new ArrayList<ExecutionContext>();
	private boolean fullCache = true;

	public CacheQueryInfo(ParsedQuery query, FreshBooksConnection connection) throws Exception {
		Statement2 node = query.node;
		tableName = node == null ? "" : node.tableName;
		List<ResultRow> all = connection.getColumnsOf(tableName);
		List<String> selected = new ArrayList<String>();
		if (node != null) for (ColumnRef c : node.columns) {
			if (!"*".equals(c.name)) {
				selected.add(ParsedQuery.unqualify(c.name).toLowerCase());
			}
		}
		fullCache = selected.isEmpty();
		for (ResultRow column : all) {
			String name = QueryBuilder.getColumnName(column);
			if (fullCache || selected.contains(name.toLowerCase()) || QueryBuilder.isKeyColumn(column)) {
				columns.add(column);
			}
		}
	}

	public boolean isFullCache() {
		return fullCache;
	}
}
