package GarnoRio;

/** A tag that takes part of its body as its own (rsb:else, rsb:first, rsb:last): told of each child when it is built. */
public interface RuleNode {
	void setChild(RuleElement child) throws FunctionException;
}
