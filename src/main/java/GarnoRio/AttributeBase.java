package GarnoRio;

/** The base of the cloneable name/value records (OAuthParameter, ModAttribute, DataPart, ConnectionSettings). */
public abstract class AttributeBase implements Cloneable {
}
