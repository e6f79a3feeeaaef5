package GarnoRio;

/** The DerBuffer element base (AbstractEncoder) under the name CompositeEntryStub extends. */
class BaseSegment extends AbstractEncoder {
}
