package GarnoRio;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The context an operation runs in: the input item it reads, the output item it fills, and the step each pushed output
 * goes to. The operations call the same member by several names; each name below says which one it is. Indexes of
 * multi-valued inputs are 0-based here.
 */
public class ExecutionContext2 implements ResultProvider {
	protected ConnectorSource engine;
	protected ResultNode input;
	protected ResultNode output;
	protected ScriptNode sink;

	public ExecutionContext2(ConnectorSource engine, ResultNode input, ResultNode output, ScriptNode sink) {
		this.engine = engine;
		this.input = input;
		this.output = output;
		this.sink = sink;
	}

	// ---- inputs

	public String getValue(String name) {
		return input.getValue(name);
	}

	public String getAttribute(String name) {
		return getValue(name);
	}

	public String getInput(String name) {
		return getValue(name);
	}

	public String getParam(String name) {
		return getValue(name);
	}

	public String getParameter(String name) {
		return getValue(name);
	}

	public String getProperty(String name) {
		return getValue(name);
	}

	public int count(String name) {
		return input.count(name);
	}

	public int getCount(String name) {
		return count(name);
	}

	public int countOf(String name) {
		return count(name);
	}

	/** The inputs (countOf). */
	public ExecutionContext2 getInputs() {
		return this;
	}

	/** The index-th value (0-based) of a multi-valued input. */
	public String getIndexedValue(String name, int index) {
		return input.getValueAt(name, index + 1);
	}

	public String getValueAt(String name, int index) {
		return getIndexedValue(name, index);
	}

	/** The input item as a row. */
	public ResultRow getInput() {
		return new RowData(input);
	}

	public ResultRow getInputItem() {
		return getInput();
	}

	public ResultRow getParams() {
		return getInput();
	}

	public ResultRow getSettings() {
		return getInput();
	}

	// ---- items

	/** A new empty row (a request an operation builds for a sub-operation, a record). */
	public ResultRow createItem() {
		return new RowData(new ResultNode());
	}

	public ResultRow createRecord() {
		return createItem();
	}

	public ResultRow getOutput() {
		return createItem();
	}

	public ResultRow getConfig() {
		return createItem();
	}

	// ---- output

	/** The output item as a row. */
	public ResultRow getOutputItem() {
		return new RowData(output);
	}

	public ResultRow getResultRecord() {
		return getOutputItem();
	}

	public ResultRow currentItem() {
		return getOutputItem();
	}

	public ExecutionContext getResult() {
		return getOutputItem();
	}

	/** The output values, name → value. */
	public Hashtable<String, String> getValues() {
		return new RowData(output).getValues();
	}

	public void setOutput(String name, String value) {
		output.setValue(name, value);
	}

	public void setValue(String name, String value) {
		setOutput(name, value);
	}

	public void setColumn(String name, String value) {
		setOutput(name, value);
	}

	public void setFlag(String name, String value) {
		setOutput(name, value);
	}

	/** Hands the output item to the step and starts a new, empty one. */
	public void pushRow() throws FunctionException {
		if (sink != null) sink.returnResult(engine, output);
		output.clear();
	}

	public void endRow() throws FunctionException {
		pushRow();
	}

	public void flush() throws FunctionException {
		pushRow();
	}

	public void complete() throws FunctionException {
		pushRow();
	}

	public void commitOutput() throws FunctionException {
		pushRow();
	}

	public void commitRow() throws FunctionException {
		pushRow();
	}

	public void pushItem() throws FunctionException {
		pushRow();
	}

	public void pushResult() throws FunctionException {
		pushRow();
	}

	// ---- sub-operations

	/** The item behind a row (a copy when the row is not over an item). */
	static ResultNode nodeOf(ExecutionContext row) {
		if (row instanceof RowData) return ((RowData) row).getNode();
		RowData copy = new RowData(new ResultNode());
		copy.copyFrom(row);
		return copy.getNode();
	}

	/** Runs an operation on the row as its input and gives back the rows it pushes. */
	public ResultRow[] execute(Operation operation, ExecutionContext row) throws FunctionException {
		final Vector<ResultRow> rows = new Vector<ResultRow>();
		ScriptNode collect = (source, item) -> rows.add(new RowData(ResultNode.copy(item, false)));
		operation.execute(new EngineContext(engine, nodeOf(row), new ResultNode(), collect));
		return rows.toArray(new ResultRow[rows.size()]);
	}

	/**
	 * Runs an operation on the row as its input; it fills this context's output item, and the handler gets that item
	 * each time the operation pushes it (the handler may add to it and push it on).
	 */
	public void execute(Operation operation, ExecutionContext row, RequestHandler handler) throws FunctionException {
		ScriptNode forward = (source, item) -> handler.handleResponse(new RowData(item));
		operation.execute(new EngineContext(engine, nodeOf(row), output, forward));
	}

	/** The prefix of the outputs' names; they are written with it, and the operation's info declares its URI. */
	public void setNamespace(String prefix) {
	}

	/** Pushes the output item as a feed item with that title and description (rss:title, rss:description). */
	public void logMessage(String title, String description) throws FunctionException {
		setOutput("rss:title", title);
		setOutput("rss:description", description);
		pushRow();
	}

	/** "language.service": the registry of the engine's items (_connection, _query, _input). */
	public Object getService(String name) {
		return "language.service".equalsIgnoreCase(name) ? new ServiceAdapter(engine) : null;
	}
}
