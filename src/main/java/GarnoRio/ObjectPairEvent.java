/*
 * An ObjectPairBase subtype that only passes both objects to the base constructor.
 */
package GarnoRio;

public class ObjectPairEvent extends ObjectPairBase {
  public ObjectPairEvent(Object o1, Object o2) {
    super(o1, o2);
  }
}
