package GarnoRio;

/** The callback of a transfer that reports progress by chunk (ProgressListener4 implements it; nothing calls through it). */
interface ProgressCallback {
}
