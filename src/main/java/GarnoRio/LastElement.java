/*
 * Script element for rsb:last. At compile time it checks that its parent is rsb:call or rsb:enum
 * and that it has no attributes. At run time it marks the output as last, sets the location, and
 * then executes its children in order.
 */
package GarnoRio;

import java.util.Enumeration;

public class LastElement implements Element {
	private RuleElement ruleNode;
	
	public LastElement(RuleElement ruleNode) throws ScriptCompileException{
		this.ruleNode = ruleNode;
		NodeChecks.requireParent(this.ruleNode.getParent());
		if(!(this.ruleNode.getParent().handler instanceof ScriptStatement) && !(this.ruleNode.getParent().handler instanceof EnumerateTag)) {
			throw new ScriptCompileException("rsb:last", "rsb:last can only be within rsb:call or rsb:enum.", this.ruleNode);
		}

		if(!(ruleNode.attributes==null || ruleNode.attributes.size()==0)) {
			throw new ScriptCompileException("rsb:last", "rsb:last should not have any attributes.", this.ruleNode);
		}
	}
	
	public void execute(ConnectorSource output) throws FunctionException {
		output.markLast();
		output.setLocation(ruleNode.location);
		for(Enumeration e = ruleNode.getChildren().elements();e.hasMoreElements();) {
			RuleElement childNode = (RuleElement)e.nextElement();
			Element el = (Element)childNode.handler;
			// Children without a handler are skipped.
			if(el!=null) {
				el.execute(output);
			}
		}
	}
}
