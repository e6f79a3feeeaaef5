package GarnoRio;

/** The config request under the name some components use (see Attribute). */
public class PropertyRequest extends Attribute {
	public PropertyRequest(String text) {
		super(text);
	}
}
