package GarnoRio;

/**
 * A comparison leaf of a condition: left operator right, the operator one of = != <> < <= > >= LIKE, NOT LIKE, IS,
 * IS NOT. A side that is a function call keeps it in leftFunction/rightFunction (its token holds the SQL text);
 * reference is the left side as a column.
 */
public class ComparisonExpression extends FilterExpression
{
    public Token left;
    public String operator;
    public Token right;
    public FunctionExpression leftFunction;
    public FunctionExpression rightFunction;
    public ColumnRef reference;

    @Override
    public void appendTo(StringBuilder sb, FormatOptions options)
    {
        sb.append(leftFunction != null ? leftFunction.toSqlString(options) : QueryParser.formatToken(left, options));
        sb.append(' ').append(operator).append(' ');
        sb.append(rightFunction != null ? rightFunction.toSqlString(options) : QueryParser.formatToken(right, options));
    }

    @Override
    public Expression3 negate()
    {
        String[][] opposites = { { "=", "<>" }, { "<>", "=" }, { "!=", "=" }, { "<", ">=" }, { ">=", "<" }, { ">", "<=" },
            { "<=", ">" }, { "LIKE", "NOT LIKE" }, { "NOT LIKE", "LIKE" }, { "IS", "IS NOT" }, { "IS NOT", "IS" } };
        for (String[] pair : opposites)
        {
            if (pair[0].equals(operator))
            {
                operator = pair[1];
                break;
            }
        }
        return this;
    }
}
