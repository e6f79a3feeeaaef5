package GarnoRio;

/** The condition tree node under the name the MySQL server side uses; every node the parser builds is one. */
public abstract class FilterExpression extends Expression3
{
}
