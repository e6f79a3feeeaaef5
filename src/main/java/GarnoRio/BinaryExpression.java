package GarnoRio;

/** An AND or OR of two conditions. */
public class BinaryExpression extends FilterExpression
{
    public LogicalOperator operator;
    public Expression3 left;
    public Expression3 right;

    public BinaryExpression(LogicalOperator operator, Expression3 left, Expression3 right)
    {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    @Override
    public void appendTo(StringBuilder sb, FormatOptions options)
    {
        appendSide(sb, left, options);
        sb.append(operator == LogicalOperator.And ? " AND " : " OR ");
        appendSide(sb, right, options);
    }

    // An OR under an AND keeps its parentheses.
    private void appendSide(StringBuilder sb, Expression3 side, FormatOptions options)
    {
        boolean group = operator == LogicalOperator.And && side instanceof BinaryExpression && ((BinaryExpression)side).operator == LogicalOperator.Or;
        if (group)
            sb.append('(');
        side.appendTo(sb, options);
        if (group)
            sb.append(')');
    }

    @Override
    public Expression3 negate()
    {
        return new BinaryExpression(operator == LogicalOperator.And ? LogicalOperator.Or : LogicalOperator.And, left.negate(), right.negate());
    }
}
