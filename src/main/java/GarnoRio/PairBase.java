package GarnoRio;

/** A pair of objects. */
public class PairBase {
	protected Object first;
	protected Object second;

	public PairBase(Object first, Object second) {
		this.first = first;
		this.second = second;
	}
}
