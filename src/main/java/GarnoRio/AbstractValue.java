package GarnoRio;

/** Base of the BinaryValueBase value holder; no member of it is called. */
abstract class AbstractValue {
}
