package GarnoRio;

/** The base of the operations that open their own connection from a connection string (ListColumnsOp); it adds no member. */
public abstract class ProviderOperation {
}
