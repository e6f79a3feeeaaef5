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

	/** Runs the script in that file on the engine. */
	public void runFile(String path) throws FunctionException {
		ScriptLoader loader = new ScriptLoader(path);
		loader.load();
		loader.execute(engine);
	}
}
