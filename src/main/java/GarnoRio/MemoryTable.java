package GarnoRio;

import java.util.List;

/** A temp table of the in-memory temp database (MemoryTempDB): its column rows and its rows. */
public class MemoryTable {
	private final List<ExecutionContext> columns;
	private final List<ExecutionContext> rows;

	public MemoryTable(List<ExecutionContext> columns, List<ExecutionContext> rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public List<ExecutionContext> getColumns() {
		return columns;
	}

	public List<ExecutionContext> getRows() {
		return rows;
	}

	public void addRow(ExecutionContext row) {
		rows.add(row);
	}
}
