package GarnoRio;

/** A Formula with a numeric result of a given precision and scale (-1 when not set). */
public abstract class NumericFormula extends Formula {
	public int precision = -1;
	public int scale = -1;

	public NumericFormula(String name, String dataType, int minArgs, int maxArgs) {
		super(name, dataType, minArgs, maxArgs);
	}
}
