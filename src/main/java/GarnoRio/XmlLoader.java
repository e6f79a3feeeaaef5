package GarnoRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The XML reader of the local store (SqlTableManager): an XmlRowReader whose rows under a root path go to a handler. */
public class XmlLoader extends XmlRowReader {
	private final Forward forward;

	public XmlLoader(ExecutionContext2 context) {
		this(new Forward(context));
	}

	private XmlLoader(Forward forward) {
		super(forward);
		this.forward = forward;
	}

	public void setHandler(RvaVisitor handler) {
		forward.handler = handler;
	}

	/** Reads the document: each element at the root path, with every element under it, is a row. */
	public void load(String document, String rootPath) throws FunctionException {
		List<String> repeat = new ArrayList<String>();
		repeat.add(rootPath);
		read(document, new Hashtable<String, String>(), repeat, true);
	}

	/** The caller's context, whose pushed rows go to the handler. */
	static class Forward extends ExecutionContext2 {
		RvaVisitor handler;

		Forward(ExecutionContext2 context) {
			super(context.engine, context.input, context.output, null);
		}

		public void pushRow() throws FunctionException {
			if (handler != null) {
				handler.addRemoteResult(this);
			}
			output.clear();
		}
	}
}
