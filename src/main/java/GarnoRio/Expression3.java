package GarnoRio;

/** A node of a condition tree (WHERE, HAVING, JOIN ... ON): a BinaryExpression or a ComparisonExpression. */
public abstract class Expression3
{
    /** Appends the condition as SQL text. */
    public abstract void appendTo(StringBuilder sb, FormatOptions options);

    /** The negated condition, with the NOT carried down to the comparisons. */
    public abstract Expression3 negate();

    /** TRUE or FALSE when the condition does not depend on a row (FunctionResolver.evaluate), else the condition. */
    public Object evaluate(FunctionResolver resolver)
    {
        return FunctionResolver.evaluate(this, resolver);
    }

    /** Replaces the calls of the resolver's functions without arguments by their values. */
    public void bind(FunctionResolver resolver)
    {
        FunctionResolver.bind(this, resolver);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, FormatOptions.DEFAULT);
        return sb.toString();
    }
}
