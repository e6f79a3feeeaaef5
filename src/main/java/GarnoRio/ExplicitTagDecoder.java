package GarnoRio;

/** The OPTIONAL [n] EXPLICIT element (TaggedElement) under the name ContextTaggedDecoder uses. */
class ExplicitTagDecoder extends TaggedElement {
}
