/*
 * Concrete subclass that adds nothing to StreamBase, so it can be instantiated as is.
 */
package GarnoRio;

class BaseStreamStub extends StreamBase {
}
