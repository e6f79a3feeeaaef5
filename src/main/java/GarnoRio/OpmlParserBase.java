package GarnoRio;

/** The component kernel (ExecutionConfig) under the name some components use; their config hook is getProperty. */
public class OpmlParserBase extends ExecutionConfig {
	OpmlParserBase(Object owner) {
		super(owner);
	}

	@Override
	protected String handleAttribute(Attribute attr) throws CodedException {
		return getProperty(attr instanceof ConfigProperty ? (ConfigProperty) attr : new ConfigProperty(attr.toString()));
	}

	protected String getProperty(ConfigProperty property) throws CodedException {
		return super.handleAttribute(property);
	}
}
