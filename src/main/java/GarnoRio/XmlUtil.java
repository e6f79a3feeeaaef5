/*
 * A BodySection subclass that adds no members of its own.
 */
package GarnoRio;

class XmlUtil extends BodySection {
	
}
