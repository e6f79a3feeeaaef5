package GarnoRio;

/** An XML name: as written (prefix:local), its parts, and the namespace URI its prefix maps to. */
public class QualifiedName {
	public String qualifiedName;
	public String localName;
	public String prefix;
	public String namespace;

	public QualifiedName(String qualifiedName, String prefix, String localName, String namespace) {
		this.qualifiedName = qualifiedName;
		this.prefix = prefix;
		this.localName = localName;
		this.namespace = namespace;
	}
}
