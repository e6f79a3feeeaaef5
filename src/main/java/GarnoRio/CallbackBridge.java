/*
 * Adapts rows handed in as RowData contexts to the session's dataSource. Results are pulled
 * synchronously through fetch, or received later through listen, where this object registers
 * itself and forwards each batch to the stored callback.
 */
package GarnoRio;

import java.util.Vector;

public class CallbackBridge implements DataCallback, VectorHandler {
	private ConnectorSource session;
	private ResultCallback callback;
	
	public CallbackBridge(ConnectorSource session) {
		this.session = session;
	}
	
	public void listen(String tableName, ExecutionContext context, ResultCallback resultCallback) {
		ResultNode node = ((RowData)context).getNode();
		// Only one callback is kept; a later listen call replaces it for every earlier
		// registration too, since all of them report back through this object.
		this.callback = resultCallback;
		session.dataSource.listen(tableName, node, this);
	}
	
	public ExecutionContext[] fetch(String tableName, ExecutionContext context) {
		ResultNode node = ((RowData)context).getNode();
		Vector contexts = session.dataSource.fetch(tableName, node);
		return contexts == null?null:(ExecutionContext[])contexts.toArray(new ExecutionContext[] {});
	}	
	
	public void onResults(Vector contexts) throws Exception {
		if (callback != null && contexts != null)
			callback.accept((ExecutionContext[])contexts.toArray(new ExecutionContext[] {}));
	}
}
