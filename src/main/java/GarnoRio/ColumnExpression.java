package GarnoRio;

/** The comparison leaf under the name the executors use; the parser builds its comparisons as this class. */
public class ColumnExpression extends ComparisonExpression
{
}
