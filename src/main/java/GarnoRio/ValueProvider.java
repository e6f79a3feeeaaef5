/*
 * Looks up string values by name, optionally with a second string, and lists available names.
 */
package GarnoRio;

public interface ValueProvider
{
    String lookup(final String p0) throws ServiceException;
    
    String lookupWith(final String p0, final String p1) throws ServiceException;
    
    String[] getNames();
    
    String getSourceName();
}
