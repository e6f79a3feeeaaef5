/*
 * Sets up a TypedValue subtype with fixed initial type settings and indentation.
 */
package GarnoRio;

class IntColumnType extends TypedValue {
	public IntColumnType() {
		setIntWithFlag(26, 1, false);
		indent = 3;
	}
}
