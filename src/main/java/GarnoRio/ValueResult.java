package GarnoRio;

/** What a ValueSupplier supplies. */
interface ValueResult {
}
