package GarnoRio;

/** The byte and string helper under the name ResponseCache uses (its table helpers). */
class HashtableUtil extends ByteMemory {
}
