/*
 * Declares an empty subclass of BaseSegment that adds no members.
 */
package GarnoRio;

class CompositeEntryStub extends BaseSegment{

}
