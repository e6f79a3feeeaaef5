package GarnoRio;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Vector;

/** The remoting daemon's configuration file: [section] headers, key = value (or key: value) lines, ; and # comments. Names are case-insensitive. */
class IniConfig {
	private final LinkedHashMap<String, LinkedHashMap<String, String[]>> sections = new LinkedHashMap<>();

	public static IniConfig load(String path) throws Exception {
		IniConfig ini = new IniConfig();
		LinkedHashMap<String, String[]> section = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(SyntaxConstants.SEMICOLON) || line.startsWith(SyntaxConstants.HASH))
					continue;
				if (line.startsWith(SyntaxConstants.OPEN_BRACKET) && line.endsWith(SyntaxConstants.CLOSE_BRACKET)) {
					section = new LinkedHashMap<>();
					ini.sections.put(line.substring(1, line.length() - 1).trim().toLowerCase(), section);
					continue;
				}
				if (section == null)
					continue;
				int eq = line.indexOf(SyntaxConstants.EQUALS);
				int colon = line.indexOf(SyntaxConstants.COLON);
				int at = eq < 0 ? colon : colon < 0 ? eq : Math.min(eq, colon);
				String key = at < 0 ? line : line.substring(0, at).trim();
				String value = at < 0 ? "" : line.substring(at + 1).trim();
				section.put(key.toLowerCase(), new String[] { key, value });
			}
		}
		return ini;
	}

	public boolean hasSection(String section) {
		return sections.containsKey(section.toLowerCase());
	}

	public String getValue(String section, String key) {
		LinkedHashMap<String, String[]> s = sections.get(section.toLowerCase());
		String[] entry = s == null || key == null ? null : s.get(key.trim().toLowerCase());
		return entry == null ? null : entry[1];
	}

	public Vector<String> getKeys(String section) {
		LinkedHashMap<String, String[]> s = sections.get(section.toLowerCase());
		if (s == null)
			return null;
		Vector<String> keys = new Vector<String>();
		for (String[] entry : s.values())
			keys.add(entry[0]);
		return keys;
	}
}
