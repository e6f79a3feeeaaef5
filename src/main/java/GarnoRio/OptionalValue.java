/*
 * Contract for a value that may be absent, queried through isPresent and getValue.
 */
package GarnoRio;

interface OptionalValue {

	public abstract boolean isPresent();

	public abstract Object getValue();

}
