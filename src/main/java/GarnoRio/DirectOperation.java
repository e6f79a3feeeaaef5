package GarnoRio;

/** The local store's statement operation: runs the input statement and pushes its count of affected rows. */
public class DirectOperation implements Operation {
	public void execute(ExecutionContext2 context) throws FunctionException {
		try {
			int count = LocalStore.database(context).executeUpdate(context.getInput("query"), LocalStore.parameters(context));
			context.setOutput("affectedrows", "" + count);
			context.pushRow();
		} catch (Exception e) {
			throw new FunctionException("SQLException", StringUtil.messageOf(e));
		}
	}
}
