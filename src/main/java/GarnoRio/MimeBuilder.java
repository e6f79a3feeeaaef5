package GarnoRio;

import java.util.Vector;

/** A MIME message being built: its type, its text and its parts. */
class MimeBuilder {

	private final Vector parts = new Vector();
	private int type = 0;
	private String text = "";
	private final Object owner;

	MimeBuilder(Object parent, Object owner) {
		this.owner = owner;
	}

	public Vector getParts() {
		return this.parts;
	}

	public MimePart getPart(int index) {
		return (MimePart) this.parts.get(index);
	}

	public void setType(int type) {
		this.type = type;
		this.parts.clear();
	}

	public void setText(String text) {
		this.text = text;
	}
}
