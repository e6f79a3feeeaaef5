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
}
