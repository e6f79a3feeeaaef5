package GarnoRio;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs scripts and operations for the connection: it holds the engine, the run's inputs (_input), its info item
 * (_info), the value providers and the collector that takes what the run pushes.
 */
public class ScriptRunner {
	private String url;
	private String libraryFolder;
	private ClassFinder finder;
	private ConnectorSource engine;
	private EngineContext context;
	private RowData input;
	private RowData info;
	private ResultCollector collector = null;
	private ValueProvider[] providers = null;

	public ScriptRunner() {
		this(null, null, null);
	}

	/** url and libraryFolder name where the scripts and extra classes come from; the finder finds operations and formatters. */
	public ScriptRunner(String url, String libraryFolder, ClassFinder finder) {
		this.url = url;
		this.libraryFolder = libraryFolder;
		this.finder = finder;
		reset();
	}

	/** Starts a new run: empty items; the providers and the collector stay. */
	public void reset() {
		engine = new ConnectorSource(finder);
		engine.setParentStep((source, item) -> {
			if (collector != null) collector.returnResult(source, item);
		});
		engine.setProviders(providers);
		context = createContext(engine.getInput());
		input = new RowData(engine.getInput());
		info = new RowData(engine.getItem("_info"));
	}

	private EngineContext createContext(ResultNode input) {
		return new EngineContext(engine, input, engine.getOutput(), (source, item) -> engine.push(item));
	}

	/** The context of the run (an EngineContext): operations run there read _input and push to the collector. */
	public ExecutionContext2 getContext() {
		return context;
	}

	/** A context on this run's engine with an input of its own. */
	public ExecutionContext2 createContext() {
		return createContext(new ResultNode());
	}

	public void setCollector(ResultCollector collector) {
		this.collector = collector;
	}

	/** The items the providers answer for (_connection, _query ...) in this and later runs. */
	public void setProviders(ValueProvider[] providers) {
		this.providers = providers;
		engine.setProviders(providers);
	}

	/** The run's inputs: name → value. */
	public void setInput(Hashtable values) {
		for (Enumeration e = values.keys(); e.hasMoreElements();) {
			Object name = e.nextElement();
			engine.getInput().setValue(String.valueOf(name), String.valueOf(values.get(name)));
		}
	}

	public ResultRow getInput() {
		return input;
	}

	/** The run's info item: an @info call gives it first (title, methods ...). */
	public ResultRow getInfo() {
		return info;
	}

	/** Runs an operation on the run's inputs; what it pushes goes to the collector. */
	public void run(Operation operation) throws FunctionException {
		operation.execute(context);
	}
}
