package GarnoRio;

/** The operator of a BinaryExpression. */
public enum LogicalOperator
{
    And,
    Or
}
