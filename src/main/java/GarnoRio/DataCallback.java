package GarnoRio;

/** What gets the rows of a table for a query row (CallbackBridge: fetch now, or listen for them later). */
interface DataCallback {
}
