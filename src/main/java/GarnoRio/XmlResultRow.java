package GarnoRio;

/** One property of a WebDAV resource as the multistatus response gives it: name, namespace, value, attributes and status. */
class XmlResultRow {
	String name = "";
	String namespace = "";
	String value = "";
	String attributes = "";
	String status = "";

	void setName(String name) {
		this.name = name;
	}

	void setNamespace(String namespace) {
		this.namespace = namespace;
	}

	void setValue(String value) {
		this.value = value;
	}

	void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	void setStatus(String status) {
		this.status = status;
	}
}
