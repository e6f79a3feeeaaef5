package GarnoRio;

import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The script engine: the named items a script reads and writes (_input, _connection, _query, the items calls fill),
 * the current item, the value providers behind items, the finder of operation and formatter classes, and the step
 * that takes what the script pushes.
 */
public class ConnectorSource {
	/** Settings of the run (the driver marks embedded scripts and their folder). */
	public static class Settings {
		public String outputFormat;
		public boolean embedded;
		public String basePath;
	}

	/** Whether the run keeps its input and output items for the caller. */
	public static class Options {
		public boolean captureInput;
		public boolean captureOutput;
		/** The response format (csv, tsv ...) and the request's options, tab-separated (name or name=value). */
		public String format;
		public String queryString;
	}

	/** The request the run serves: its URL and the root folder of its scripts. */
	public static class Request {
		public String url;
		public String rootPath;
	}

	/** The variables a child engine shares, and the operation it runs. */
	public static class Scope {
		public Vector globals = new Vector();
		public String currentOperation;
	}

	public static class State {
		public Stack contextStack = new Stack();
	}

	/** A named variable: assign binds the name to an item. */
	public class Variable {
		private String name;

		Variable(String name) {
			this.name = name;
		}

		public void assign(ResultNode item) {
			variables.put(name.toLowerCase(), item);
		}
	}

	/** An item whose values come from a ValueProvider (_connection, _query). */
	private static class ProviderItem extends VariableBase {
		private ValueProvider provider;

		ProviderItem(ValueProvider provider) {
			this.provider = provider;
			variableName = provider.getSourceName();
		}

		public ResultNode select(String namePattern, boolean deep) {
			return this;
		}

		public String resolveValue(String name, boolean deep) throws FunctionException {
			return provider.lookup(name);
		}

		public Vector listNames(String globPattern, boolean fullName) {
			Vector names = new Vector();
			String[] all = provider.getNames();
			for (int i = 0; all != null && i < all.length; i++) {
				if (globPattern == null || GlobMatcher.matches(all[i], globPattern)) names.add(all[i]);
			}
			return names;
		}
	}

	/** Item name (lower case) → ResultNode. */
	public Hashtable variables = new Hashtable();
	public Scope scope = new Scope();
	public Settings settings = new Settings();
	public Options options = new Options();
	public State state = new State();
	public Object environment;
	public Stack callStack = new Stack();
	public SessionDataSource dataSource;
	/** The response the writers write to, the request and its attributes (addparen ...). */
	public OutputStream output;
	public Request request = new Request();
	public Hashtable attributes = new Hashtable();
	/** The host's service invoker, when the host offers services. */
	public ServiceInvoker serviceInvoker;

	private ClassFinder finder;
	private ScriptNode parentStep;
	private Stack items = new Stack();
	private ResultNode defaultItem = null;
	private Stack scopes = new Stack();
	private Stack tags = new Stack();
	private int unique = 0;
	private int statements = 0;
	private String location;

	public ConnectorSource(ClassFinder finder) {
		this.finder = finder == null ? ClassResolver.getInstance() : finder;
		variables.put(ContextVariables.CONTEXT_NAME, new ContextVariables(this));
	}

	// ---- items

	/** The item of that name; a new empty one when there is none yet. */
	public ResultNode getItem(String name) {
		ResultNode item = findItem(name);
		if (item == null) {
			item = new ResultNode();
			item.setName(name);
			variables.put(name.toLowerCase(), item);
		}
		return item;
	}

	/** The item of that name, or null. */
	public ResultNode findItem(String name) {
		return name == null ? null : (ResultNode) variables.get(name.toLowerCase());
	}

	public ResultNode findNode(String name) {
		return findItem(name);
	}

	public Hashtable getVariables() {
		return variables;
	}

	public Variable getVariable(String name) {
		return new Variable(name);
	}

	public ResultNode getInput() {
		return getItem("_input");
	}

	public ResultNode getInputItem() {
		return getInput();
	}

	public ResultNode getOutput() {
		return getItem("_output");
	}

	public ResultNode getReturnValue() {
		return getItem("_return");
	}

	/** The item [attr] refers to: the one pushed last, else the default item, else _input. */
	public ResultNode getCurrentItem() {
		if (!items.isEmpty()) return (ResultNode) items.peek();
		return defaultItem != null ? defaultItem : getInput();
	}

	public void pushItem(ResultNode item) {
		items.push(item);
	}

	public void popItem() {
		if (!items.isEmpty()) items.pop();
	}

	public void setDefaultItem(ResultNode item) {
		defaultItem = item;
	}

	public ResultNode getFeedItem(String name) {
		return getItem(name);
	}

	/** The item of that name, or null (the writers look for _httpheaders). */
	public ResultNode getNode(String name) {
		return findItem(name);
	}

	public ResultNode getObject(String name) {
		return findItem(name);
	}

	public ResultNode getAttribute(String name) {
		return findItem(name);
	}

	public ResultNode getResultNode(String name) {
		return getItem(name);
	}

	/** The feed's own item (_feed: rss:title, rss:link, odata:container ...) that the response writers head their output with. */
	public ResultNode getFeedInfo() {
		return getItem("_feed");
	}

	public ResultNode getChannel() {
		return getFeedInfo();
	}

	public ResultNode getResultNode() {
		return getFeedInfo();
	}

	public ResultRow getContext() {
		return new RowData(getFeedInfo());
	}

	public ResultRow getQuery() {
		return new RowData(getItem("_query"));
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public String uniqueName(String prefix) {
		return prefix + (++unique);
	}

	/** A scope ends with the current item and the item stack as they were when it began. */
	public void enterScope() {
		scopes.push(new Object[] {defaultItem, Integer.valueOf(items.size())});
	}

	public void exitScope() {
		if (scopes.isEmpty()) return;
		Object[] saved = (Object[]) scopes.pop();
		defaultItem = (ResultNode) saved[0];
		while (items.size() > ((Integer) saved[1]).intValue()) items.pop();
	}

	/** Binds each provider's values to the item it names (getSourceName: _connection, _query ...). */
	public void setProviders(ValueProvider[] providers) {
		for (int i = 0; providers != null && i < providers.length; i++) {
			if (providers[i] != null && providers[i].getSourceName() != null) {
				variables.put(providers[i].getSourceName().toLowerCase(), new ProviderItem(providers[i]));
			}
		}
	}

	// ---- statements and settings

	public void enterStatement() {
		statements++;
	}

	public void markLast() {
		enterStatement();
	}

	public void pushContext() {
		enterStatement();
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setCurrentLocation(String location) {
		setLocation(location);
	}

	public Settings getSettings() {
		return settings;
	}

	/** Applies an element's settings (outputformat) to the run. */
	public void applySettings(Hashtable elementSettings) {
		if (elementSettings != null && elementSettings.get("outputformat") != null) {
			settings.outputFormat = (String) elementSettings.get("outputformat");
		}
	}

	// ---- results, tags, child engines

	/** The step that takes what the script pushes (the runner's collector, a call's body, a parent operation). */
	public ScriptNode getParentStep() {
		return parentStep;
	}

	public ScriptNode getScriptNode() {
		return parentStep;
	}

	public void setParentStep(ScriptNode step) {
		parentStep = step;
	}

	/** Hands an item to the parent step. */
	public void push(ResultNode item) throws FunctionException {
		if (parentStep != null) parentStep.returnResult(this, item);
	}

	public void pushTag(TagBase tag) {
		tags.push(tag);
	}

	public void popTag() {
		if (!tags.isEmpty()) tags.pop();
	}

	/** An engine for a nested run: its own items, this engine's settings and class finder, results to the parent step. */
	public ConnectorSource createChild(ScriptNode parent, ResultNode input, ResultNode output) {
		ConnectorSource child = new ConnectorSource(finder);
		child.parentStep = parent;
		child.settings = settings;
		child.options = options;
		child.dataSource = dataSource;
		child.output = this.output;
		child.request = request;
		child.attributes = attributes;
		if (input != null) child.variables.put("_input", input);
		if (output != null) child.variables.put("_output", output);
		return child;
	}

	// ---- the language service (ServiceAdapter)

	/** The formatter of that name ([x | name()]), or null. */
	public Formatter findFunction(String name) throws FunctionException {
		return (Formatter) create(FormatStep.PREFIX + name.toUpperCase(), Formatter.class);
	}

	/** The row formatter registered under that name, or null. */
	public EntityFormatter findEntityFormatter(String name) throws FunctionException {
		return (EntityFormatter) create(name, EntityFormatter.class);
	}

	public ResultNode findFeed(String name) {
		return findItem(name);
	}

	/** Saving an item of that name makes it the engine's item of the name. */
	public ItemType getItemType(final String name) {
		return item -> variables.put(name.toLowerCase(), item);
	}

	public ServiceInvoker getServiceInvoker() {
		return serviceInvoker;
	}

	// ---- classes

	/** A new instance of the class the finder knows under that name, or null when there is none of that type. */
	private Object create(String name, Class type) throws FunctionException {
		Class c = finder.findClass(name);
		return c == null || !type.isAssignableFrom(c) ? null : ReflectionUtil.instantiate(c);
	}

	/** A new instance of the operation registered under that name. */
	public Operation createOperation(String name) throws FunctionException {
		Operation operation = (Operation) create(name, Operation.class);
		if (operation == null) {
			throw new FunctionException("rsb:call", "Unknown operation '" + name + "'.");
		}
		return operation;
	}
}
