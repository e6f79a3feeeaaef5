package GarnoRio;

/** The base of StreamBase; the first commit names no member of it. */
abstract class StreamHandler {
}
