package GarnoRio;

import java.util.ArrayList;
import java.util.List;

/** Takes the items a script run pushes, as rows, for the connection. */
public class ResultCollector implements ScriptNode {
	private List<ResultRow> rows = new ArrayList<ResultRow>();

	/** A collector for a run of that context (info: the run answers an @info call). */
	public ResultCollector(ExecutionContext2 context, boolean info) {
	}

	public void returnResult(ConnectorSource source, ResultNode item) {
		rows.add(new RowData(ResultNode.copy(item, false)));
	}

	/** The rows so far (a copy: clear does not empty it). */
	public List<ResultRow> getRows() {
		return new ArrayList<ResultRow>(rows);
	}

	public ResultRow getLastRow() {
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	public void clear() {
		rows.clear();
	}
}
