/*
 * Resolves a collation from the first function argument and returns its name. The argument must be
 * a ColumnRef, whose name is used, or a Token, whose text is used. Any other kind throws
 * FunctionException. It returns null when there are no arguments or the registry has no match.
 */
package GarnoRio;

/**
 * <p>
 * Returns the name of the collation given as the first argument.
 * </p>
 */
class CollationNameExecutor extends FunctionExecutor
{
    @Override
    public String resolveCollation(ExecutionContext ec, FunctionExpression expr, String[] values, String[] names)
            throws FunctionException
    {
        if (expr.arguments.size() > 0)
        {
            Object expression = expr.arguments.get(0);
            String collationToken;
            if (expression instanceof ColumnRef)
            {
                ColumnRef templateRef = (ColumnRef)expression;
                collationToken = templateRef.name;
            }
            else if (expression instanceof Token)
            {
                collationToken = ((Token)expression).text;
            }
            else
            {
                throw new FunctionException("CollationNameExecutor", Messages.INVALID_ARGUMENT);
            }

            // A null lookup result falls through to the final return, so an unknown collation
            // yields null rather than an error.
            Collation coll = CollationRegistry.lookup(collationToken);
            if (coll != null)
            {
                return coll.getName();
            }
        }

        return null;
    }
}
