/*
 * Concrete subclass of HashSpecBase that adds nothing; its constructor only calls super.
 */
package GarnoRio;

class BaseHashSpec extends HashSpecBase {
   public BaseHashSpec() {
      super();
   }
}
