package GarnoRio;

/** The marker of where a parameter entry's value comes from (ParamEntry.source). */
interface ValueSource {
}
