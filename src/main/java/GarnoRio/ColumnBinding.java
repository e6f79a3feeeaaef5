/*
 * Holds one column's name, value and optional validator, with empty-string defaults.
 */
package GarnoRio;

class ColumnBinding
{
	String name = "";
	String value = "";
	ColumnValidator validator = null;
}
