package GarnoRio;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/** The parameters of a URL's query string (the part after '?'), decoded: name → value (the last one of a name). */
public class QueryStringParser {
	private String url;

	public QueryStringParser(String url) {
		this.url = url;
	}

	public Hashtable parse() {
		Hashtable values = new Hashtable();
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0) return values;
		for (String pair : url.substring(q + 1).split("&")) {
			if (pair.length() == 0) continue;
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}
}
