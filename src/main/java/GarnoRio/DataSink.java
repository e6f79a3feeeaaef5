package GarnoRio;

/** A byte sink (DigestingOutputStream implements it; nothing calls through it). */
interface DataSink {
}
