/*
 * Plain holder of option fields: id starts at -1 and every other field is empty or false.
 */
package GarnoRio;

class QueryOptions {
	int id = -1;
	String name = null;
	String value = null;
	boolean enabled = false;
	String label = null;
	String text = null;
	boolean required = false;
	boolean optional = false;
}
