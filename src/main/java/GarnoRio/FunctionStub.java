/*
 * Concrete subclass that adds nothing to FunctionBase, so it can be instantiated as is.
 */
package GarnoRio;

class FunctionStub extends FunctionBase {
}
