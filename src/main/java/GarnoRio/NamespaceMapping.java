package GarnoRio;

/** A namespace declaration: a prefix bound to a URI, and whether it has been written out (declared) yet. */
public class NamespaceMapping {
	private String uri;
	private String prefix;
	private boolean declared = false;

	public NamespaceMapping(String uri, String prefix) {
		this.uri = uri == null ? "" : uri;
		this.prefix = prefix == null ? "" : prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getName() {
		return prefix;
	}

	public String getUri() {
		return uri;
	}

	public String getNamespace() {
		return uri;
	}

	public boolean matches(String uri) {
		return this.uri.equals(uri == null ? "" : uri);
	}

	public boolean isDeclared() {
		return declared;
	}

	public void setDeclared(boolean declared) {
		this.declared = declared;
	}
}
