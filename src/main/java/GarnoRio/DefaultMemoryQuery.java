package GarnoRio;

public class DefaultMemoryQuery extends QueryStatement {
}
