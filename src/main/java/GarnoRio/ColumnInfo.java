package GarnoRio;

/** A column of a QueryResultSet: its name, its index in the row values, or the function or constant that gives its value. */
public class ColumnInfo {
	public String name;
	public int index = -1;
	public FunctionCall function;
	public boolean fromFunction;
	public Token constant;
	public boolean fromConstant;
}
