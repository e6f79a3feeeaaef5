package GarnoRio;

/** What an in-memory result set is given for its metadata: the internal connection (or null). */
public interface ResultMetadata {
}
