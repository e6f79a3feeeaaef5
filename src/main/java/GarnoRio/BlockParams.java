package GarnoRio;

/** The .NET KeySizes: the legal sizes of a key, block or tag in bits, from min to max by step (step 0: min alone). */
public class BlockParams {
	private final int min;
	private final int max;
	private final int step;

	public BlockParams(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	public int getMin() {
		return min;
	}

	public int getMax() {
		return max;
	}

	public int getStep() {
		return step;
	}
}
