package GarnoRio;

import java.util.Vector;

/**
 * Base of the line-based template tags (InputTag): a tag stands on a template line, runs the block of lines it encloses
 * on the engine, and sees each item the block visits; the block's context names the handler of what the tag collects.
 */
abstract class TagBase implements ScriptNode {
	/** The tags of the lines a tag encloses, and the context that names the handler of their results. */
	static class Block {
		Context context = new Context();
		Vector tags = new Vector();

		void execute(ConnectorSource tx) throws FunctionException {
			for (int i = 0; i < tags.size(); i++) ((TagBase) tags.get(i)).begin(tx, i > 0);
		}
	}

	static class Context {
		ResultHandler handler;

		ResultHandler getHandler() {
			return handler;
		}
	}

	protected Block block = new Block();
	protected ResultNode input = new ResultNode();
	protected Vector results = null;

	public TagBase(String line) throws FunctionException {
		this(line, null);
	}

	/** The line and the source it was read from are not kept: the tag's block holds what it runs. */
	public TagBase(String line, String source) throws FunctionException {
	}

	/** Runs the tag (started: a tag before it in the block has run). */
	public abstract void begin(ConnectorSource tx, boolean started) throws FunctionException;

	public abstract void visit(ConnectorSource tx, ResultNode node) throws FunctionException;

	public void returnResult(ConnectorSource tx, ResultNode node) throws FunctionException {
		visit(tx, node);
	}
}
