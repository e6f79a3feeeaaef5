package GarnoRio;

/**
 * rsb:call op="name" [output|out="item"] [input="item"]: runs the operation registered under the name with the current
 * (or named) item as its input. Each item the operation pushes is its output item, known by the output name while
 * the call's body runs on it (rsb:first before the first, rsb:last after the last); a call without a body hands the
 * items on to the engine's parent step. rsb:break in the body ends the call, rsb:continue the item.
 */
public class ScriptStatement implements Element, RuleNode, ScriptNode {
	protected RuleElement node;
	protected String location;
	private Expression2 opExpr, outputExpr, inputExpr;
	private FirstElement first = null;
	private LastElement last = null;
	private int rows = 0;

	public ScriptStatement() {
	}

	public ScriptStatement(RuleElement node) throws RuleParseException {
		this.node = node;
		this.location = node.location;
		Expression2[] a = ScriptParser.attributes(node, "rsb:call", "op", "output", "out", "input");
		opExpr = a[0];
		outputExpr = a[1] != null ? a[1] : a[2];
		inputExpr = a[3];
		if (opExpr == null) throw new RuleParseException("rsb:call", "The attribute 'op' must be specified for rsb:call.", node);
	}

	public void execute(ConnectorSource source) throws FunctionException {
		source.enterStatement();
		source.setLocation(location);
		Operation operation = source.createOperation(opExpr.evaluate(source));
		ResultNode input = inputExpr == null ? source.getCurrentItem() : source.getItem(inputExpr.evaluate(source));
		ResultNode output = source.getItem(outputExpr == null ? source.uniqueName("_out") : outputExpr.evaluate(source));
		output.clear();
		int outer = rows;
		rows = 0;
		try {
			operation.execute(new EngineContext(source, input, output, this));
			if (rows > 0 && last != null) last.execute(source);
		} catch (BreakLoopException e) {
		} finally {
			rows = outer;
		}
	}

	/** The body's run on one item the operation pushed. */
	public void returnResult(ConnectorSource source, ResultNode item) throws FunctionException {
		rows++;
		if (node.getChildren().isEmpty() && first == null && last == null) {
			source.push(item);
			return;
		}
		source.pushItem(item);
		try {
			if (rows == 1 && first != null) first.execute(source);
			ScriptDocument.runChildren(node, source);
		} catch (ContinueOutsideLoopException e) {
		} finally {
			source.popItem();
		}
	}

	public void setChild(RuleElement child) {
		if (child.handler instanceof FirstElement) {
			node.removeChild(child);
			first = (FirstElement) child.handler;
		} else if (child.handler instanceof LastElement) {
			node.removeChild(child);
			last = (LastElement) child.handler;
		}
	}
}
