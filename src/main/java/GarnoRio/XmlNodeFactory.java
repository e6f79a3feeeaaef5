package GarnoRio;

interface XmlNodeFactory {
	XmlNodeFactory createElement(String name) throws ServiceException;
	
	MethodLookup createAttribute(String qName, int qIndex) throws ServiceException;
}
