package GarnoRio;

import java.nio.charset.Charset;

/** The text encoding state of a component (ConnectionBase): a charset mode (1 = Japanese locale) and an explicit charset. */
class StringCodec {
	private final boolean utf8Default;
	private int mode = 0;
	private String charset = "";

	StringCodec(boolean utf8Default) {
		this.utf8Default = utf8Default;
	}

	int getMode() {
		return mode;
	}

	void setMode(int mode) {
		this.mode = mode;
	}

	/** The set charset, else the one the mode implies. */
	String getCharset() {
		if (charset.length() > 0)
			return charset;
		if (mode == 1)
			return "Shift_JIS";
		return utf8Default ? "UTF-8" : "ISO-8859-1";
	}

	void setCharset(String name) {
		if (name != null && name.length() > 0 && !Charset.isSupported(name))
			throw new CryptoException2(202, "Unsupported charset \"" + name + "\".");
		charset = name == null ? "" : name;
	}

	/** Decodes the RFC 2047 encoded words (=?charset?B|Q?text?=) of a header value; other text stays as it is. */
	static String decode(String value) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=").matcher(value);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String text = m.group(3);
			byte[] bytes;
			if (m.group(2).equalsIgnoreCase("B")) {
				bytes = java.util.Base64.getMimeDecoder().decode(text);
			}
			else {
				java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c == '=' && i + 2 < text.length()) {
						b.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
						i += 2;
					}
					else {
						b.write(c == '_' ? ' ' : c);
					}
				}
				bytes = b.toByteArray();
			}
			m.appendReplacement(out, java.util.regex.Matcher.quoteReplacement(new String(bytes, Charset.forName(m.group(1)))));
		}
		m.appendTail(out);
		return out.toString();
	}
}
