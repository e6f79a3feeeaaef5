package GarnoRio;

/** Writes the values JsonBase captures (name, value) as XML elements, in an envelope element when set. */
public class XmlWriter3 {
	private final StringBuilder sb = new StringBuilder();
	private boolean envelope = true;
	private boolean lineBreaks = false;

	public void setEnvelope(boolean envelope) {
		this.envelope = envelope;
	}

	public void setLineBreaks(boolean lineBreaks) {
		this.lineBreaks = lineBreaks;
	}

	public void write(String name, String value) {
		String tag = name.replaceAll("[^A-Za-z0-9_.-]", "_");
		if (tag.length() == 0 || !Character.isLetter(tag.charAt(0)) && tag.charAt(0) != '_') {
			tag = "_" + tag;
		}
		sb.append('<').append(tag).append('>').append(StringUtil.xmlEncode(value == null ? "" : value)).append("</").append(tag).append('>');
		if (lineBreaks) {
			sb.append('\n');
		}
	}

	public String toString() {
		return envelope ? "<xml>" + sb + "</xml>" : sb.toString();
	}
}
