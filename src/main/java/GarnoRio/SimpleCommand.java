package GarnoRio;

/** A command (ParsedQuery) with no text and no statement yet: the unparsed query CommandFactory creates. */
class SimpleCommand extends ParsedQuery {
	public SimpleCommand() {
		super(null, null, QueryType.UNPARSED);
	}
}
