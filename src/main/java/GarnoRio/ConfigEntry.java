package GarnoRio;

/** One name=value entry of a connection string, as ConnectionStringParser reads it (name is the key). */
public class ConfigEntry {
	public String key;
	public String value;
}
