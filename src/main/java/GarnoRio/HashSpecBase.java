package GarnoRio;

/** Base of the BaseHashSpec shell; no member of it is called. */
class HashSpecBase {
}
