package GarnoRio;

import java.util.List;
import java.util.Map;

/**
 * ListColumnsOp's work: opens the connection that the connection string gives and pushes the column rows (ColumnName,
 * IsKey, DataType, other:*) of the input table, from the schema cache when it holds them; the pseudo columns too when
 * listpseudocolumns is true.
 */
class ConnectionChecker {
	static void check(Operation op, ExecutionContext2 context, String connectionString) throws ServiceException {
		String table = context.getValue("table");
		if (StringUtil.isEmpty(table)) {
			throw new ServiceException("ListColumns", "The table input is required.");
		}
		FreshBooksConnection connection = new FreshBooksConnection();
		try {
			for (Map.Entry<String, String> setting : BoolParser.parse(connectionString).entrySet()) {
				connection.setProperty(setting.getKey(), setting.getValue());
			}
			connection.initialize();
			List<ResultRow> columns = connection.getColumnSchema(table, SchemaQueryFactory.SchemaType.SYS_SCRIPT_SCHEMA);
			if ("true".equalsIgnoreCase(context.getValue("listpseudocolumns"))) {
				columns.addAll(connection.getPseudoColumnsOf(table));
			}
			for (ResultRow column : columns) {
				StringUtil.copyAttributes(column, context.getOutputItem(), true);
				context.pushRow();
			}
		} catch (FunctionException e) {
			throw e;
		} catch (Exception e) {
			throw new ServiceException("ListColumns", StringUtil.describe(e));
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
				// the columns are out; a failed close changes nothing
			}
		}
	}
}
