package GarnoRio;

/** The marker of a data channel (StorageChannel extends it); it declares no member. */
interface DataChannel {
}
