/*
 * Implements the service registry over a ConnectorSource, routing raw output, entity lookup and
 * save, formatter calls and service invocation to the server. Missing formatters give an empty
 * string.
 */
package GarnoRio;

import java.io.IOException;

// Exposes the service engine instance through the ServiceRegistry interface.

public class ServiceAdapter extends ServiceRegistry {
  private ConnectorSource server = null;

  public ServiceAdapter(ConnectorSource processor) {
    super(processor);
    server = processor;
  }

  public void sendRaw(String rawHttp) throws IOException {
    // Nothing is written when the server has no output stream. Otherwise the string is converted
    // with ByteMemory and flushed at once.
    if (server.getOutputStream() != null) {
      server.getOutputStream().write(ByteMemory.toBytes(rawHttp));
      server.getOutputStream().flush();
    }
  }

  public ResultRow getEntity(String entityName) {
    ResultNode obj = server.findItem(entityName);
    RowData rw = null;

    // A missing entity yields null; a found one is wrapped in a RowData marked read-only.
    if (obj != null) {
      rw = new RowData(obj);
      rw.setReadOnly(true);
    }

    return rw;
  }

  public String formatWith(String key, String[] inputs, 
      String[] cfg) throws ServiceException {
    String value = "";

    // get language function.
    Formatter handler = server.findFunction(key);
    if (handler != null) {
      value = handler.invoke(inputs, cfg);
    }

    return value;
  }

  public String formatEntity(String key, ResultRow rw, 
      String[] cfg) throws ServiceException {
    String value = "";
    EntityFormatter handler = server.findEntityFormatter(key);
    if (handler != null) {
      value = handler.format(rw, cfg);
    }

    return value;
  }

  public String formatUnsupported(String feedName, String parser, 
      String[] cfg) throws ServiceException {
    // Whatever the feed lookup finds, the call ends in a Not_Implemented exception.
    server.findFeed(feedName);
    throw new ServiceException("Not_Implemented",
        "The formatting for a feed has not yet been implemented in the language service.");
  }

  public void saveEntity(String entityName, ResultRow rw) throws ServiceException {
    // The row must be a RowData, since its node is taken by cast and saved through the entity's
    // item type.
    ResultNode obj = ((RowData)rw).getNode();
    ItemType type = server.getItemType(entityName);

    type.save(obj);
  }

  public void invokeService(String function, String name, String xml) 
      throws ServiceException {

    server.getServiceInvoker().invoke(function, name, xml);
  }
}
