package GarnoRio;

/** A row over a new, empty engine item. */
public class ResultRowImpl extends RowData {
	public ResultRowImpl() {
		super(new ResultNode());
	}
}
