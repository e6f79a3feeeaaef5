package GarnoRio;

/** The base of the cloneable name/value records (OAuthParameter, ModAttribute, DataPart, ConnectionSettings). */
public abstract class AttributeBase implements Cloneable {
	/** The value of an attribute made with a name only. */
	public static final String DEFAULT_VALUE = "";

	/** The product the messages name. */
	public String getProductName() {
		return "CData JDBC Driver for FreshBooks 2015";
	}
}
