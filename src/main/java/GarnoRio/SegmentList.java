package GarnoRio;

import java.util.ArrayList;
import java.util.List;

/** Holds a list of statement segments. */
class SegmentList
{
	// === fields ================================================================
	private List<SqlStatementBuilder> segments = new ArrayList<SqlStatementBuilder>();
	/** The current segment. */
	public SqlStatementBuilder current = null;

	// === public methods ========================================================

	public int size() {
		return segments.size();
	}

	public SqlStatementBuilder get(int index) {
		return segments.get(index);
	}

	public SqlStatementBuilder addNew() {
		SqlStatementBuilder p = new SqlStatementBuilder();
		segments.add(p);
		return p;
	}

	/** Verifies that all segments have equal keys. */
	public boolean isConsistent() {
		for (int i = 0; i < segments.size() - 1; i++) {
			if (!StringUtil.areEqual(segments.get(i).getKey(),
					segments.get(i + 1).getKey())) {
				return false;
			}
		}
		return true;
	}
}
