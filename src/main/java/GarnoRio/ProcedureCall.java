package GarnoRio;

import java.util.Vector;

/** CALL procedure(value, ...) as the MySQL remoting server runs it: the procedure's name and its values in order. */
class ProcedureCall extends CallStatement {
	ProcedureCall(QueryParser parser) throws Exception {
		super(parser);
	}

	public String getName() {
		return tableName;
	}

	public Vector getParameters() {
		Vector values = new Vector();
		for (ColumnRef c : columns)
			values.add(c.value == null ? null : c.value.text);
		return values;
	}
}
