package GarnoRio;

/** A namespace declaration (NamespaceMapping) under the name the WebDAV and RSS code use. */
class NamespaceDecl extends NamespaceMapping {
	public NamespaceDecl(String uri, String prefix) {
		super(uri, prefix);
	}
}
