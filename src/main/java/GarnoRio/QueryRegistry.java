/*
 * Holds a process-wide list of ConfigurableFactory handlers in registration order; first returns
 * the earliest one registered, or null when the list is empty.
 */
package GarnoRio;

import java.util.ArrayList;

class QueryRegistry
{
    private static ArrayList<ConfigurableFactory> handlers = new ArrayList<ConfigurableFactory>();
    
    public static void register(ConfigurableFactory handler)
    {
        handlers.add(handler);
    } 
    
    public static ConfigurableFactory first() throws Exception
    {
        return handlers.size() > 0 ? (ConfigurableFactory)handlers.get(0) : null;
    }
}
