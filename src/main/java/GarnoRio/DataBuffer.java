package GarnoRio;

/** A block of data of a request (RequestChannel keeps two; HandleWrapper reads and writes them). */
class DataBuffer {
}
