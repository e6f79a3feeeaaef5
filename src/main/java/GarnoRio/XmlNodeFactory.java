/*
 * Contract for creating child factories by element name and for resolving qualified names.
 */
package GarnoRio;

interface XmlNodeFactory {
	XmlNodeFactory createElement(String name) throws ServiceException;
	
	MethodLookup resolveClass(String qName, int qIndex) throws ServiceException;
}
