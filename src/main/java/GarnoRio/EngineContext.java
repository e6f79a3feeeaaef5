package GarnoRio;

/** The operation context with the engine it runs on; the runner's context runs script files there too. */
public class EngineContext extends ExecutionContext2 {
	public EngineContext(ConnectorSource engine, ResultNode input, ResultNode output, ScriptNode sink) {
		super(engine, input, output, sink);
	}

	public ConnectorSource getEngine() {
		return engine;
	}

	public ConnectorSource getSource() {
		return engine;
	}

	public ConnectorSource getConnectorSource() {
		return engine;
	}

	/**
	 * Runs the operation a call names ("name?input=value&..."), with the input row's values and those of the call as its
	 * inputs, filling the output row (a new one when null); the callback gets each item it pushes.
	 */
	public void invokeOperation(String call, ExecutionContext input, OperationCallback callback, ExecutionContext output) throws FunctionException {
		int q = call.indexOf('?');
		ResultNode in = input == null ? new ResultNode() : ResultNode.copy(nodeOf(input), false);
		java.util.Hashtable values = new QueryStringParser(call).parse();
		for (Object name : values.keySet()) in.setValue((String) name, (String) values.get(name));
		ScriptNode sink = (source, item) -> callback.registerOperation(new RowData(item));
		Operation operation = engine.createOperation(q < 0 ? call : call.substring(0, q));
		operation.execute(new EngineContext(engine, in, output == null ? new ResultNode() : nodeOf(output), sink));
	}

	/** Runs the script in that file on the engine. */
	public void runFile(String path) throws FunctionException {
		ScriptLoader loader = new ScriptLoader(path);
		loader.load();
		loader.execute(engine);
	}
}
