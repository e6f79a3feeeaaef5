/*
 * Public pair type that passes both values unchanged to the PairBase constructor.
 */
package GarnoRio;

public class ObjectPair2 extends PairBase {
   public ObjectPair2(Object v1, Object v2) {
      super(v1, v2);
   }

}
