package GarnoRio;

import java.util.Vector;

/** MIME header lists (a Vector of HeaderLine): adding header text, finding a header by name. */
class HeaderList {

	/** Adds each header of the text (folded continuation lines joined) to the list; a header already there is replaced. */
	static void add(Vector headers, String text) {
		String[] lines = text.replace("\r\n", "\n").split("\n");
		int current = headers.size() - 1;
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			if (line.length() == 0) {
				continue;
			}
			if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && headers.size() > 0) {
				HeaderLine last = (HeaderLine) headers.get(current);
				headers.set(current, new HeaderLine(last.getName(), last.getValue() + " " + line.trim()));
				continue;
			}
			int colon = line.indexOf(':');
			HeaderLine header = colon < 0 ? new HeaderLine("", line.trim()) : new HeaderLine(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			HeaderLine same = header.getName().length() > 0 ? find(headers, header.getName()) : null;
			if (same != null) {
				current = headers.indexOf(same);
				headers.set(current, header);
			}
			else {
				headers.add(header);
				current = headers.size() - 1;
			}
		}
	}

	static HeaderLine find(Vector headers, String name) {
		for (int i = 0; i < headers.size(); i++) {
			HeaderLine h = (HeaderLine) headers.get(i);
			if (h.getName().equalsIgnoreCase(name)) {
				return h;
			}
		}
		return null;
	}

	static String getValue(HeaderLine header) {
		return header == null ? "" : header.getValue();
	}
}
