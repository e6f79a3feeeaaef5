package GarnoRio;

/** The invoker of services that the host serving the engine hands it (ConnectorSource.serviceInvoker); none without one. */
interface ServiceInvoker {
	void invoke(String function, String name, String xml) throws ServiceException;
}
