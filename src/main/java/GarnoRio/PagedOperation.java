package GarnoRio;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/** The local store's query operation: runs the input query and pushes each row of its result. */
public class PagedOperation implements Operation {
	public void execute(ExecutionContext2 context) throws FunctionException {
		try {
			ResultSet rs = LocalStore.database(context).executeQuery(context.getInput("query"), 0, LocalStore.parameters(context));
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					context.setOutput(meta.getColumnLabel(i), rs.getString(i));
				}
				context.pushRow();
			}
			rs.close();
		} catch (FunctionException e) {
			throw e;
		} catch (Exception e) {
			throw new FunctionException("SQLException", StringUtil.messageOf(e));
		}
	}
}
