/*
 * Abstract factory that builds a CacheDatabase from string-keyed configuration properties.
 */
package GarnoRio;

import java.util.Hashtable;

abstract class ConfigurableFactory
{
    public abstract CacheDatabase create(final Hashtable<String, String> properties) throws Exception;
}
