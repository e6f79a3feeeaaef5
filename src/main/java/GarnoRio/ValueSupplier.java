/*
 * XmlNodeFactory that also produces a ValueResult on demand.
 */
package GarnoRio;

interface ValueSupplier extends XmlNodeFactory {
   ValueResult supply() throws FunctionException;
}
