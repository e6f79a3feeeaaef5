package GarnoRio;

/** The row under the name the connection and the FreshBooks request builders use: an ExecutionContext. */
public interface ResultRow extends ExecutionContext {
}
