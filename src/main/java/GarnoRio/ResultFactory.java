package GarnoRio;

/** Makes the _input item of a run from the request that started it (null: no input item). */
interface ResultFactory {
	ResultNode create(ConnectorSource source, HttpRequest request) throws ServiceException;
}
