/*
 * Stores connection properties in a Hashtable keyed by the lower-cased name that each
 * ConnectionProperty reports, and reads them back as booleans, ints or strings. Every lookup
 * lower-cases its key too, so names match regardless of case; the constants are keys that callers
 * can pass in. When a property is absent, the caller's default is returned, or the built-in
 * default. getValue, getSetting and isEnabled only forward to the typed getters.
 */
package GarnoRio;

import java.util.Hashtable;

public class ProviderProperties {

	private Hashtable<String, ConnectionProperty> properties = new Hashtable<String, ConnectionProperty>();
	
	public static final String CAN_PROCESS_QUERY = "CanProcessQuery";
	public static final String TABLE_NAME_DELIMITER = "TableNameDelimiter";
	public static final String FLEXIBLE_SCHEMA = "flexibleschema";
	public static final String GET_SCHEMA_INOPS = "getschemainops";
	public static final String USE_OAUTH = "useoauth";
	public static final String USE_INTERNAL_NAME = "UseInternalName";
	public static final String SORT_TABLES = "SortTables";
	public static final String USE_MAPPED_INPUT = "UseMappedInput";

	public void addProperty(String key)
	{
		ConnectionProperty prop = new ConnectionProperty(key);
		// A later property whose name lower-cases to the same key replaces the earlier one.
		properties.put(prop.getName().toLowerCase(), prop);
	}
	
	public boolean getBoolean(String key)
	{
		return getBoolean(key, false);
	}
	
	public boolean getBoolean(String key, boolean defaultValue) 
	{
		
		// A null key throws NullPointerException here, before the table is consulted.
		ConnectionProperty prop = properties.get(key.toLowerCase());
		if (prop != null)
		{
			return prop.getBooleanValue();
		}
		
		return defaultValue;
	}
	
	public int getInt(String key)
	{
		// -1 is returned only when the property is absent; a present property returns whatever
		// getIntValue gives.
		return getInt(key, -1);
	}
	
	public int getInt(String key, int defaultValue)
	{
		ConnectionProperty prop = properties.get(key.toLowerCase());
		if (prop != null)
		{
			return prop.getIntValue();
		}
		
		return defaultValue;
	}
	
	public String getString(String key)
	{
		return getString(key, "");
	}

	public String getString(String key, String defaultValue)
	{
		ConnectionProperty prop = properties.get(key.toLowerCase());
		if (prop != null)
		{
			return prop.getValue();
		}
		return defaultValue;
	}

	public String getValue(String key)
	{
		// Unlike getString(key), an absent property yields null here rather than an empty string.
		return getString(key, null);
	}

	public String getValue(String key, String defaultValue)
	{
		return getString(key, defaultValue);
	}

	public String getSetting(String key)
	{
		return getString(key);
	}

	public boolean isEnabled(String key)
	{
		return getBoolean(key);
	}

}
