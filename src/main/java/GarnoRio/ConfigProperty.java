package GarnoRio;

/** The config request under the name some components use (see Attribute). */
public class ConfigProperty extends Attribute {
	public ConfigProperty(String text) {
		super(text);
	}
}
