package GarnoRio;

/**
 * The freshbooksadoTestConnection operation (SYS_CONNECT.RSD): a cheap request, one category of the first page, whose
 * status="ok" proves the connection's credentials; a failure is the FreshBooks error.
 */
public class TestConnectionOp implements Operation, RequestHandler {
	public void execute(ExecutionContext2 context) throws FunctionException {
		ResultRow request = context.createItem();
		FreshBooksConfig.populateParams(context, request);
		request.set("method", "POST");
		request.set("contenttype", "application/xml");
		request.set("data", "<request method=\"category.list\"><page>1</page><per_page>1</per_page></request>");
		request.set("repeatelement", "/response");
		context.execute(new XmlGetOp(), request, this);
	}

	public void handleResponse(ExecutionContext response) throws FunctionException {
		if (!"ok".equalsIgnoreCase(response.get("response@status"))) {
			throw new FunctionException("TestConnection", StringUtil.defaultIfEmpty(response.get("error"), "The FreshBooks API did not answer status=\"ok\"."));
		}
	}
}
