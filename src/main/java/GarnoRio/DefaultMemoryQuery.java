package GarnoRio;

public class DefaultMemoryQuery extends MemoryQueryStatement {
}
