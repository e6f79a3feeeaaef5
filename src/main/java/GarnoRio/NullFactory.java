/*
 * ResultFactory whose create ignores both arguments and always returns null.
 */
package GarnoRio;

class NullFactory implements ResultFactory
{
    @Override
    public ResultNode create(final ConnectorSource connectorSource, final HttpRequest httpRequest) throws ServiceException {
        return null;
    }
}
