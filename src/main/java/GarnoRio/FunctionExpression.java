package GarnoRio;

import java.util.List;

/** A function call in a statement, under the name the parser and executors use. */
public class FunctionExpression extends AggregateExpression
{
    public FunctionExpression(String name)
    {
        super(name);
    }

    public List<ColumnRef> getArguments()
    {
        return getOperands();
    }
}
