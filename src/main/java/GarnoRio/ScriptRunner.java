package GarnoRio;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs scripts and operations for the connection: it holds the engine, the run's inputs (_input), its info item
 * (_info), the value providers and the collector that takes what the run pushes.
 */
public class ScriptRunner {
	private String libraryFolder;
	private ClassFinder finder;
	private ConnectorSource engine;
	private EngineContext context;
	private RowData input;
	private RowData info;
	private ResultCollector collector = null;
	private ResultCollector events = null;
	private ValueProvider[] providers = null;

	/** The response writers, by the output format a run sets (settings:outputformat). */
	static final Hashtable<String, Class> writers = new Hashtable<String, Class>();

	static {
		writers.put("csv", CsvWriter.class);
		writers.put("tsv", CsvWriter.class);
		writers.put("json", JsonResponseWriter.class);
		writers.put("atomsvc", AtomServiceWriter.class);
		writers.put("jsonsvc", JsonEntitySetWriter.class);
		writers.put("metadata", ODataMetadataWriter.class);
	}

	public ScriptRunner() {
		this(null, null, null);
	}

	public ScriptRunner(String url, String libraryFolder) {
		this(url, libraryFolder, null);
	}

	/** url and libraryFolder name where the scripts and extra classes come from; the finder finds operations and formatters. */
	public ScriptRunner(String url, String libraryFolder, ClassFinder finder) {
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
		// The run on the present engine pushes to the current collector, which an event run swaps for its own.
		engine.setParentStep((source, item) -> this.collector.returnResult(source, item));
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

	/** Whether the library folder holds a script for the event (name.rsb). */
	public boolean hasEvent(String name) {
		return libraryFolder != null && new java.io.File(libraryFolder, name + ".rsb").isFile();
	}

	/** The input of the next run, emptied. */
	public ExecutionContext createInput() {
		engine.getInput().clear();
		return input;
	}

	/** Runs the event's script on the input; getResults gives what it pushed. */
	public void fireEvent(String name, ExecutionContext in) throws FunctionException {
		if (in != input) input.copyFrom(in);
		ResultCollector previous = collector;
		events = new ResultCollector(context, false);
		collector = events;
		try {
			context.runFile(new java.io.File(libraryFolder, name + ".rsb").getPath());
		} finally {
			collector = previous;
		}
	}

	/** The items the last event pushed; null when no event ran. */
	public ExecutionContext[] getResults() {
		return events == null ? null : events.getRows().toArray(new ExecutionContext[0]);
	}

	/**
	 * Runs the script text on the run's engine and writes what it pushes to out, through the response writer of the run's
	 * output format (the script may set it: _context.settings:outputformat); an error ends the response as the writer
	 * reports errors.
	 */
	public void write(String fileName, String script, OutputStream out) throws FunctionException {
		final ResultListener[] writer = new ResultListener[1];
		ScriptNode step = engine.getParentStep();
		engine.output = out;
		engine.setParentStep((source, item) -> openWriter(writer).returnResult(source, item));
		try {
			ScriptLoader loader = new ScriptLoader(null);
			loader.setSource(null, fileName, script, null, null);
			loader.execute(engine);
		} catch (FunctionException e) {
			openWriter(writer).onError(engine, e);
		} finally {
			engine.setParentStep(step);
		}
		openWriter(writer).onResult(engine);
	}

	/** The writer of the output format, begun (onComplete) when the run first needs it. */
	private ResultListener openWriter(ResultListener[] writer) throws FunctionException {
		if (writer[0] == null) {
			String format = engine.settings.outputFormat == null ? "" : engine.settings.outputFormat.toLowerCase();
			Class c = writers.get(format);
			if (c == null) throw new FunctionException("rsb:outputformat", "Unknown output format '" + format + "'.");
			writer[0] = (ResultListener) ReflectionUtil.instantiate(c);
			engine.options.format = format;
			writer[0].onComplete(engine);
		}
		return writer[0];
	}
}
