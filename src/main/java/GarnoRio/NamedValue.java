/*
 * Holds an XmlValue with its namespace prefix and URI, empty by default.
 */
package GarnoRio;

class NamedValue {
   String prefix = "";
   String uri = "";
   XmlValue value = null;
}
