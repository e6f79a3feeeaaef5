package GarnoRio;

/** An attribute of an XML element (name, namespace, prefix, value): OAuthParameter under the name the DOM users call it. */
public class AttributePair extends OAuthParameter {
	public AttributePair(String name, String namespaceUri, String prefix, String value) {
		super(name, namespaceUri, prefix, value);
	}
}
