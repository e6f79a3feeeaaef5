package GarnoRio;

import java.util.Enumeration;

public class LastElement implements Element {
	private RuleNode ruleNode;
	
	public LastElement(RuleNode ruleNode) throws ScriptCompileException{
		this.ruleNode = ruleNode;
		NodeChecks.requireParent(this.ruleNode.parent());
		if(!(this.ruleNode.parent().element instanceof ScriptStatement) && !(this.ruleNode.parent().element instanceof EnumerateTag)) {
			throw new ScriptCompileException("rsb:last", "rsb:last can only be within rsb:call or rsb:enum.", this.ruleNode);
		}

		if(!(ruleNode.attributes==null || ruleNode.attributes.size()==0)) {
			throw new ScriptCompileException("rsb:last", "rsb:last should not have any attributes.", this.ruleNode);
		}
	}
	
	public void writeTo(ConnectorSource output) throws FunctionException {
		output.markLast();
		output.setLine(ruleNode.line);
		for(Enumeration e = ruleNode.children().elements();e.hasMoreElements();) {
			RuleNode childNode = (RuleNode)e.nextElement();
			Element el = (Element)childNode.element;
			if(el!=null) {
				el.writeTo(output);
			}
		}
	}
}
