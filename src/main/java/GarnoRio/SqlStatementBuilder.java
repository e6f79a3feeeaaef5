/*
 * Builds SQL statements for one table from two column maps: beforeValues pick out existing rows
 * and afterValues hold new values. buildStatement chooses a delete, an insert or an update, or an
 * insert into the table named with a #Temp suffix. Each value is bound as a parameter named _n,
 * and its placeholder @_n is written into the SQL. The index is the size of the parameters map at
 * that moment, so parameters pile up across calls and numbering keeps rising on a reused builder.
 */
package GarnoRio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeSet;

class SqlStatementBuilder {
	public String tableName = "";
	public Hashtable<String, String> beforeValues = new Hashtable<String, String>();
	public Hashtable<String, String> afterValues = new Hashtable<String, String>();
	// bound values keyed "_n", referenced as "@_n" in the generated statements
	public Hashtable<String, String> parameters = new Hashtable<String, String>();

	public String buildStatement(boolean temp) throws Exception {
		// With neither map filled there is nothing to act on.
		if (afterValues.size() == 0 && beforeValues.size() == 0)
			throw new Exception("Unable to execute the command. Either 'after' or 'before' element must be presented.");
		// Before values alone mean delete, after values alone mean insert, and both mean update;
		// with temp set, the chosen map is inserted into the #Temp table instead.
		if (afterValues.size() == 0) {
			return temp ? this.buildTempInsert(false) : this.buildDelete();
		} else {
			return temp ? this.buildTempInsert(true) : (beforeValues.size() == 0 ? this.buildInsert() : this.buildUpdate());
		}
	}

	/** The signature of the segment: its table, and the columns of its before and after values (sorted). */
	public String getKey() {
		// For example, table T with before column id and after columns name and age gives
		// T:[id]:[age, name].
		return this.tableName + ":" + new TreeSet<String>(this.beforeValues.keySet()) + ":" + new TreeSet<String>(this.afterValues.keySet());
	}

	/**
	 * Builds a statement against the #Temp table using column names from the after map, or from
	 * the before map when no after values exist; it adds no parameters.
	 */
	public String buildTempStatement() {
		StringBuilder ss = new StringBuilder();
		Enumeration<String> cursor = null;
		if (this.afterValues.size() == 0)
			cursor = this.beforeValues.keys();
		else
			cursor = this.afterValues.keys();
		StringBuilder colnames = new StringBuilder();
		while (cursor.hasMoreElements()) {
			if (colnames.length() > 0)
				colnames.append(",");
			String colname = (String) cursor.nextElement();
			colnames.append("[").append(this.unquote(colname)).append("]");
		}
		if (this.afterValues.size() == 0) {
			ss.append("DELETE FROM ").append(this.tableName)
					.append(" WHERE EXISTS SELECT ")
					.append(colnames.toString()).append(" FROM ")
					.append(this.tableName).append("#Temp");
			return ss.toString();
		}
		if (this.beforeValues.size() == 0) {
			ss.append("INSERT INTO ").append(this.tableName).append(" (")
					.append(colnames.toString()).append(" ) SELECT ")
					.append(colnames.toString()).append(" FROM ")
					.append(this.tableName).append("#Temp");
			return ss.toString();
		}
		ss.append("UPDATE ").append(this.tableName).append(" (")
				.append(colnames.toString()).append(" ) SELECT ")
				.append(colnames.toString()).append(" FROM ")
				.append(this.tableName).append("#Temp");
		return ss.toString();
	}

	private String buildUpdate() {
		String wclause = this.buildWhereClause();
		StringBuilder cols = new StringBuilder();
		Enumeration<String> cursor = this.afterValues.keys();
		while (cursor.hasMoreElements()) {
			if (cols.length() > 0)
				cols.append(",");
			String colname = (String) cursor.nextElement();
			// The where clause is built first, so it gets the lowest indexes: one before column
			// and two after columns give @_0 in WHERE and @_1, @_2 in SET.
			int pivot = this.parameters.size();
			cols.append("[").append(this.unquote(colname)).append("]")
					.append("=").append("@_").append(pivot);
			this.parameters.put("_" + pivot, this.unquote((String) this.afterValues.get(colname)));
		}
		StringBuilder ss = new StringBuilder();
		ss.append("UPDATE ").append("[").append(this.tableName).append("]")
				.append(" SET ").append(cols.toString()).append(" WHERE ")
				.append(wclause);
		return ss.toString();
	}

	private String buildInsert() {
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		Enumeration<String> cursor = this.afterValues.keys();
		while (cursor.hasMoreElements()) {
			if (cols.length() > 0) {
				cols.append(",");
				vals.append(",");
			}
			String colname = (String) cursor.nextElement();
			// Column order, and with it which column gets which index, follows Hashtable
			// enumeration order; for example two columns give VALUES(@_0,@_1).
			int pivot = this.parameters.size();
			cols.append("[").append(this.unquote(colname)).append("]");
			vals.append("@_").append(pivot);
			this.parameters.put("_" + pivot, this.unquote((String) this.afterValues.get(colname)));
		}
		StringBuilder ss = new StringBuilder();
		ss.append("INSERT INTO [").append(this.tableName).append("] ")
				.append("(").append(cols.toString()).append(") ")
				.append("VALUES(").append(vals.toString()).append(")");
		return ss.toString();
	}

	private static String unquote(String value) {
		// Strips one pair of surrounding double quotes only when the value is longer than two
		// characters, so "a" becomes a, while a bare pair of quotes stays as it is.
		return (value.length() > 2 && value.startsWith("\"") && value
				.endsWith("\"")) ? value.substring(1, value.length() - 1)
				: value;
	}

	private String buildTempInsert(boolean after) {
		StringBuilder ss = new StringBuilder();
		StringBuilder cols = new StringBuilder();
		StringBuilder vals = new StringBuilder();
		Hashtable<String, String> set = null;
		Enumeration<String> cursor = null;
		// The flag picks which map is copied into the #Temp table.
		if (after) {
			cursor = this.afterValues.keys();
			set = this.afterValues;
		} else {
			cursor = this.beforeValues.keys();
			set = this.beforeValues;
		}
		while (cursor.hasMoreElements()) {
			if (cols.length() > 0) {
				cols.append(",");
				vals.append(",");
			}
			String colname = (String) cursor.nextElement();
			int pivot = this.parameters.size();
			cols.append("[").append(this.unquote(colname)).append("]");
			vals.append("@_").append(pivot);
			this.parameters.put("_" + pivot, this.unquote((String) set.get(colname)));
		}
		ss.append("INSERT INTO [").append(this.tableName).append("#Temp")
				.append("] ").append("(").append(cols.toString()).append(") ")
				.append("VALUES(").append(vals.toString()).append(")");
		return ss.toString();
	}

	private String buildDelete() {
		String wclause = this.buildWhereClause();
		StringBuilder ss = new StringBuilder();
		ss.append("DELETE FROM [").append(this.tableName).append("] ")
				.append("WHERE ").append(wclause);
		return ss.toString();
	}

	private String buildWhereClause() {
		StringBuilder wclause = new StringBuilder();
		Enumeration<String> cursor = this.beforeValues.keys();
		while (cursor.hasMoreElements()) {
			if (wclause.length() > 0)
				wclause.append(" AND ");
			String colname = (String) cursor.nextElement();
			int pivot = this.parameters.size();
			wclause.append("[").append(this.unquote(colname)).append("]")
					.append("=").append("@_").append(pivot);
			this.parameters.put("_" + pivot, this.unquote((String) this.beforeValues
					.get(colname)));
		}
		return wclause.toString();
	}
}
