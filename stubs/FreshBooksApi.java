/*
 * FreshBooks API replacement (a stand-in written for the driver's tests, not FreshBooks code): a small HTTPS server that
 * answers the classic XML API the driver calls, POST /api/2.1/xml-in with <request method="item.verb">, and the three
 * OAuth 1.0 endpoints under /oauth/, from rows it keeps in memory, loaded at start from stubs/data.xml.
 * Run: java stubs/FreshBooksApi.java --keystore K.p12 --storepass P [--port 443] [--data stubs/data.xml] [--per-page 3]
 * (stubs/start does this). Methods: <item>.list (filter elements, <x>_from/<x>_to on dates, page/per_page), .get,
 * .create, .update, .delete, report.get{Invoice,Expense,Profit,Estimate,Client}Details; a bad token gives HTTP 401 with
 * <response status="fail"><error/><code/></response>, an unknown method or id gives the same with HTTP 200.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.util.*;
import javax.net.ssl.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class FreshBooksApi {
	static Element data;
	static int perPage = 3;
	static final Set<String> tokens = new HashSet<>();
	static final Map<String, String> consumers = new HashMap<>();
	// OAuth tokens it issued: token -> {consumer, secret, callback, verifier}; access tokens have no callback
	static final Map<String, String[]> requestTokens = new HashMap<>(), accessTokens = new HashMap<>();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		Map<String, String> o = new HashMap<>(Map.of("--port", "443", "--data", "stubs/data.xml", "--per-page", "3"));
		for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
		perPage = Integer.parseInt(o.get("--per-page"));
		data = parse(new FileInputStream(o.get("--data"))).getDocumentElement();
		for (Element e : kids(child(data, "auth"), null)) {
			if (e.getTagName().equals("token")) tokens.add(e.getTextContent().trim());
			if (e.getTagName().equals("consumer")) consumers.put(e.getAttribute("key"), e.getAttribute("secret"));
			if (e.getTagName().equals("access")) accessTokens.put(e.getAttribute("token"), new String[] {e.getAttribute("consumer"), e.getAttribute("secret"), null, null});
		}
		derive();
		char[] pass = o.get("--storepass").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(o.get("--keystore"))) { ks.load(in, pass); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(o.get("--port"))), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/api/2.1/xml-in", FreshBooksApi::api);
		server.createContext("/oauth/", FreshBooksApi::oauth);
		server.start();
		System.out.println("FreshBooks API replacement listening on https://127.0.0.1:" + o.get("--port"));
	}

	// ---- the XML API ----

	static synchronized void api(HttpExchange x) throws IOException {
		String method = "?";
		try {
			Document out = newDocument();
			Element resp = out.createElement("response");
			out.appendChild(resp);
			String who = authorize(x.getRequestHeaders().getFirst("Authorization"));
			if (who != null) {
				fail(resp, who, 40100);
				send(x, 401, "application/xml; charset=utf-8", serialize(out));
				return;
			}
			Element req;
			try {
				req = parse(x.getRequestBody()).getDocumentElement();
			} catch (Exception e) {
				throw new Failure("The request is not well-formed XML: " + e.getMessage(), 40010);
			}
			method = req.getAttribute("method").toLowerCase();
			resp.setAttribute("status", "ok");
			int dot = method.indexOf('.');
			if (dot < 0) throw new Failure("Method '" + method + "' does not exist.", 40040);
			String item = method.substring(0, dot), verb = method.substring(dot + 1);
			if (item.equals("report")) report(verb, req, resp);
			else call(item, verb, req, resp);
			send(x, 200, "application/xml; charset=utf-8", serialize(out));
		} catch (Failure f) {
			Document out = newDocument();
			out.appendChild(out.createElement("response"));
			fail(out.getDocumentElement(), f.getMessage(), f.code);
			send(x, 200, "application/xml; charset=utf-8", serialize(out));
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, "text/plain", e.toString());
		}
		System.out.println("api " + method + " from " + x.getRequestHeaders().getFirst("Host"));
	}

	static class Failure extends Exception {
		final int code;
		Failure(String message, int code) { super(message); this.code = code; }
	}

	static void fail(Element resp, String message, int code) {
		resp.setAttribute("status", "fail");
		add(resp, "error", message);
		add(resp, "code", "" + code);
	}

	// null when the header carries a valid token (Basic, token as user) or a valid OAuth 1.0 PLAINTEXT signature
	static String authorize(String header) {
		if (header == null) return "Authentication failed: no Authorization header.";
		if (header.regionMatches(true, 0, "Basic ", 0, 6)) {
			String pair;
			try {
				pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return "Authentication failed: the Basic credentials are not base64.";
			}
			String token = pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : pair;
			return tokens.contains(token) ? null : "Authentication failed: the token is not valid.";
		}
		if (header.regionMatches(true, 0, "OAuth ", 0, 6)) {
			Map<String, String> p = new HashMap<>();
			headerParams(header, p);
			String[] t = accessTokens.get(p.get("oauth_token"));
			if (t == null || !t[0].equals(p.get("oauth_consumer_key"))) return "Authentication failed: unknown OAuth access token.";
			return signatureProblem(p, t[1]) == null ? null : "Authentication failed: the OAuth signature is not valid.";
		}
		return "Authentication failed: unsupported authorization scheme.";
	}

	static void call(String item, String verb, Element req, Element resp) throws Failure {
		Element box = null;
		for (Element b : kids(data, null)) if (b.getAttribute("item").equals(item)) box = b;
		String key = box == null ? "" : box.hasAttribute("key") ? box.getAttribute("key") : item + "_id";
		if (box == null || !verb.equals("list") && (key.isEmpty() || !Set.of("get", "create", "update", "delete").contains(verb)))
			throw new Failure("Method '" + item + "." + verb + "' does not exist.", 40040);
		String rowName = box.hasAttribute("row") ? box.getAttribute("row") : item;
		Document out = resp.getOwnerDocument();
		if (verb.equals("list")) {
			List<Element> rows = new ArrayList<>();
			for (Element r : kids(box, rowName)) if (matches(r, req)) rows.add(r);
			Element list = add(resp, box.getTagName(), null);
			for (Element r : page(rows, req, list, perPage)) list.appendChild(out.importNode(r, true));
		} else if (verb.equals("get")) {
			Element r = find(box, rowName, key, text(req, key));
			resp.appendChild(out.renameNode(out.importNode(r, true), null, item));
		} else if (verb.equals("create")) {
			Element given = child(req, item);
			if (given == null) throw new Failure("The request has no <" + item + "> element.", 40010);
			int max = 0;
			for (Element r : kids(box, rowName)) max = Math.max(max, toInt(text(r, key)));
			Element row = data.getOwnerDocument().createElement(rowName);
			add(row, key, "" + (max + 1));
			for (Element e : kids(given, null)) if (!e.getTagName().equals(key)) row.appendChild(data.getOwnerDocument().importNode(e, true));
			touch(box, row);
			box.appendChild(row);
			derive();
			add(resp, item + "_id", "" + (max + 1));
		} else if (verb.equals("update")) {
			Element given = child(req, item);
			if (given == null) throw new Failure("The request has no <" + item + "> element.", 40010);
			Element row = find(box, rowName, key, text(given, key));
			for (Element e : kids(given, null)) {
				if (e.getTagName().equals(key)) continue;
				for (Element old : kids(row, e.getTagName())) row.removeChild(old);
				row.appendChild(data.getOwnerDocument().importNode(e, true));
			}
			touch(box, row);
			derive();
		} else {
			Element row = find(box, rowName, key, text(req, key));
			box.removeChild(row);
			derive();
		}
	}

	static Element find(Element box, String rowName, String key, String id) throws Failure {
		if (id == null || id.isEmpty()) throw new Failure("The request has no <" + key + "> element.", 40010);
		for (Element r : kids(box, rowName)) if (id.equals(text(r, key))) return r;
		throw new Failure(key + " " + id + " does not exist.", 40400);
	}

	// stamps <updated> on items whose rows carry it
	static void touch(Element box, Element row) {
		boolean stamped = false;
		for (Element r : kids(box, null)) stamped |= child(r, "updated") != null;
		if (!stamped) return;
		for (Element old : kids(row, "updated")) row.removeChild(old);
		add(row, "updated", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	// every filter element of the request (all but page and per_page) must hold for the row: equal text, or a date range
	static boolean matches(Element row, Element req) {
		Map<String, String> flat = new HashMap<>();
		flatten(row, "", flat);
		for (Element f : kids(req, null)) {
			String name = f.getTagName(), want = f.getTextContent().trim();
			if (name.equals("page") || name.equals("per_page")) continue;
			boolean from = name.endsWith("_from"), to = name.endsWith("_to");
			String have = flat.get(from || to ? name.substring(0, name.lastIndexOf('_')) : name);
			if (have == null) return false;
			if (from || to) {
				int c = day(have).compareTo(day(want));
				if (from ? c < 0 : c > 0) return false;
			} else if (!bool(have).equals(bool(want))) return false;
		}
		return true;
	}

	static void flatten(Element e, String prefix, Map<String, String> flat) {
		List<Element> kids = kids(e, null);
		if (kids.isEmpty() && !prefix.isEmpty()) flat.putIfAbsent(prefix, e.getTextContent().trim());
		for (Element k : kids) flatten(k, prefix.isEmpty() ? k.getTagName() : prefix + "_" + k.getTagName(), flat);
	}

	static String day(String d) { return d.length() == 10 ? d + " 00:00:00" : d; }

	static String bool(String v) { return v.equalsIgnoreCase("true") ? "1" : v.equalsIgnoreCase("false") ? "0" : v; }

	// the requested page of rows, with the page/per_page/pages/total attributes on the list element
	static List<Element> page(List<Element> rows, Element req, Element list, int defaultSize) {
		int size = Math.min(100, Math.max(1, toInt(text(req, "per_page"), defaultSize)));
		int page = Math.max(1, toInt(text(req, "page"), 1));
		list.setAttribute("page", "" + page);
		list.setAttribute("per_page", "" + size);
		list.setAttribute("pages", "" + (rows.size() + size - 1) / size);
		list.setAttribute("total", "" + rows.size());
		return rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size));
	}

	// computed fields: line amounts, invoice/estimate/recurring amounts, invoice amount_outstanding
	static void derive() {
		Map<String, Double> paid = new HashMap<>();
		for (Element p : rows("payments")) paid.merge(text(p, "invoice_id"), num(p, "amount"), Double::sum);
		for (String box : List.of("invoices", "estimates", "recurrings")) {
			for (Element r : rows(box)) {
				double total = 0;
				for (Element line : kids(child(r, "lines"), "line")) {
					double amount = num(line, "unit_cost") * num(line, "quantity");
					set(line, "amount", amount);
					total += amount * (1 + (num(line, "tax1_percent") + num(line, "tax2_percent")) / 100);
				}
				set(r, "amount", total * (1 - num(r, "discount") / 100));
				if (box.equals("invoices")) set(r, "amount_outstanding", num(r, "amount") - paid.getOrDefault(text(r, "invoice_id"), 0.0));
			}
		}
	}

	// ---- reports, computed from the rows ----

	static void report(String verb, Element req, Element resp) throws Failure {
		boolean byDate = "date".equals(text(req, "group_by"));
		String currency = data.getAttribute("currency");
		Map<String, double[]> g = new TreeMap<>();
		String[] fields;
		boolean perCurrency = true;
		List<Element> reports = new ArrayList<>();
		Document out = resp.getOwnerDocument();
		switch (verb) {
		case "getinvoicedetails":
			fields = new String[] {"billed", "collected", "outstanding"};
			for (Element i : inReport(rows("invoices"), req, "date", true, true)) {
				double[] s = group(g, text(i, "currency_code"), text(i, "date"), byDate, 3);
				s[0] += num(i, "amount");
				s[1] += num(i, "amount") - num(i, "amount_outstanding");
				s[2] += num(i, "amount_outstanding");
			}
			break;
		case "getexpensedetails":
			fields = new String[] {"unbilled", "invoiced", "recouped", "internal"};
			perCurrency = false;
			for (Element e : inReport(rows("expenses"), req, "date", true, false)) {
				int k = Arrays.asList(fields).indexOf(text(e, "status"));
				if (k >= 0) group(g, "", text(e, "date"), byDate, 4)[k] += num(e, "amount");
			}
			break;
		case "getprofitdetails":
			fields = new String[] {"income", "expenses", "profit"};
			for (Element p : inReport(rows("payments"), req, "date", false, false)) {
				double[] s = group(g, text(p, "currency_code"), text(p, "date"), byDate, 3);
				s[0] += num(p, "amount");
				s[2] += num(p, "amount");
			}
			for (Element e : inReport(rows("expenses"), req, "date", false, false)) {
				double[] s = group(g, currency, text(e, "date"), byDate, 3);
				s[1] += num(e, "amount");
				s[2] -= num(e, "amount");
			}
			break;
		case "getestimatedetails":
			fields = new String[] {"estimated", "accepted", "invoiced"};
			for (Element e : inReport(rows("estimates"), req, "date", true, false)) {
				double[] s = group(g, text(e, "currency_code"), text(e, "date"), byDate, 3);
				s[0] += num(e, "amount");
				if (text(e, "status").equals("accepted")) s[1] += num(e, "amount");
				if (text(e, "status").equals("invoiced")) s[2] += num(e, "amount");
			}
			break;
		case "getclientdetails":
			for (Element c : inReport(rows("clients"), req, null, true, false)) {
				Map<String, double[]> b = new TreeMap<>();
				b.put(text(c, "currency_code"), new double[2]);
				for (Element i : rows("invoices")) {
					if (!text(i, "client_id").equals(text(c, "client_id"))) continue;
					double[] s = b.computeIfAbsent(text(i, "currency_code"), k -> new double[2]);
					s[0] += num(i, "amount");
					s[1] += num(i, "amount_outstanding");
				}
				Element rep = out.createElement("report"), balances = add(rep, "balances", null);
				for (Map.Entry<String, double[]> e : b.entrySet()) {
					Element bal = add(balances, "balance", null);
					add(bal, "client_id", text(c, "client_id"));
					add(bal, "total", money(e.getValue()[0]));
					add(bal, "paid", money(e.getValue()[0] - e.getValue()[1]));
					add(bal, "outstanding", money(e.getValue()[1]));
					add(bal, "currency_code", e.getKey());
				}
				reports.add(rep);
			}
			fields = null;
			break;
		default:
			throw new Failure("Method 'report." + verb + "' does not exist.", 40040);
		}
		if (fields != null) {
			for (Map.Entry<String, double[]> e : g.entrySet()) {
				String[] k = e.getKey().split("\t", -1);
				Element rep = out.createElement("report");
				for (int i = 0; i < fields.length; i++) add(rep, fields[i], money(e.getValue()[i]));
				if (perCurrency) add(rep, "currency_code", k[0]);
				if (byDate) { add(rep, "year", k[1]); add(rep, "month", k[2]); }
				reports.add(rep);
			}
		}
		Element list = add(resp, "reports", null);
		for (Element r : page(reports, req, list, 100)) list.appendChild(r);
	}

	// the rows within date_from/date_to (on dateField) and, where the report takes them, of client_id and status
	static List<Element> inReport(List<Element> rows, Element req, String dateField, boolean byClient, boolean byStatus) {
		List<Element> kept = new ArrayList<>();
		String from = text(req, "date_from"), to = text(req, "date_to"), client = text(req, "client_id"), status = text(req, "status");
		for (Element r : rows) {
			String d = dateField == null ? null : day(text(r, dateField));
			if (d != null && from != null && d.compareTo(day(from)) < 0 || d != null && to != null && d.compareTo(day(to)) > 0) continue;
			if (byClient && client != null && !client.equals(text(r, "client_id")) || byStatus && status != null && !status.equals(text(r, "status"))) continue;
			kept.add(r);
		}
		return kept;
	}

	static double[] group(Map<String, double[]> g, String currency, String date, boolean byDate, int n) {
		String key = currency + (!byDate ? "" : date.length() < 7 ? "\t\t" : "\t" + date.substring(0, 4) + "\t" + date.substring(5, 7));
		return g.computeIfAbsent(key, k -> new double[n]);
	}

	// ---- OAuth 1.0 (PLAINTEXT): request token, authorize (approves at once), access token ----

	static synchronized void oauth(HttpExchange x) throws IOException {
		Map<String, String> p = new HashMap<>();
		formParams(x.getRequestURI().getRawQuery(), p);
		formParams(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String auth = x.getRequestHeaders().getFirst("Authorization");
		if (auth != null && auth.regionMatches(true, 0, "OAuth ", 0, 6)) headerParams(auth, p);
		String path = x.getRequestURI().getPath();
		System.out.println("oauth " + path);
		if (path.equals("/oauth/oauth_authorize.php")) {
			String[] t = requestTokens.get(p.get("oauth_token"));
			if (t == null) { send(x, 400, "text/plain", "oauth_problem=token_rejected"); return; }
			t[3] = hex(8);
			String back = "oauth_token=" + enc(p.get("oauth_token")) + "&oauth_verifier=" + t[3];
			if (t[2] == null || t[2].isEmpty() || t[2].equals("oob")) { send(x, 200, "text/plain", back); return; }
			x.getResponseHeaders().set("Location", t[2] + (t[2].contains("?") ? "&" : "?") + back);
			send(x, 302, "text/plain", "");
			return;
		}
		boolean request = path.equals("/oauth/oauth_request.php");
		if (!request && !path.equals("/oauth/oauth_access.php")) { send(x, 404, "text/plain", "Not found"); return; }
		String[] t = request ? null : requestTokens.get(p.get("oauth_token"));
		String problem = !consumers.containsKey(p.get("oauth_consumer_key")) ? "consumer_key_unknown"
				: !request && (t == null || !t[0].equals(p.get("oauth_consumer_key"))) ? "token_rejected"
				: signatureProblem(p, request ? "" : t[1]);
		if (problem == null && !request && (t[3] == null || !t[3].equals(p.get("oauth_verifier")))) problem = "verifier_invalid";
		if (problem != null) { send(x, 401, "application/x-www-form-urlencoded", "oauth_problem=" + problem); return; }
		String token = hex(12), secret = hex(16);
		if (request) {
			requestTokens.put(token, new String[] {p.get("oauth_consumer_key"), secret, p.get("oauth_callback"), null});
			send(x, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else {
			requestTokens.remove(p.get("oauth_token"));
			accessTokens.put(token, new String[] {t[0], secret, null, null});
			send(x, 200, "application/x-www-form-urlencoded", "oauth_token=" + token + "&oauth_token_secret=" + secret);
		}
	}

	// PLAINTEXT: the signature is enc(consumer secret) & enc(token secret)
	static String signatureProblem(Map<String, String> p, String tokenSecret) {
		if (!"PLAINTEXT".equalsIgnoreCase(p.get("oauth_signature_method"))) return "signature_method_rejected";
		String expected = enc(consumers.get(p.get("oauth_consumer_key"))) + "&" + enc(tokenSecret);
		return expected.equals(p.get("oauth_signature")) ? null : "signature_invalid";
	}

	static void headerParams(String header, Map<String, String> p) {
		for (String part : header.substring(6).split(",")) {
			int eq = part.indexOf('=');
			if (eq > 0) p.put(part.substring(0, eq).trim(), dec(part.substring(eq + 1).trim().replaceAll("^\"|\"$", "")));
		}
	}

	static void formParams(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String part : s.split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0) p.put(dec(part.substring(0, eq)), dec(part.substring(eq + 1)));
		}
	}

	static String enc(String s) { return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~"); }

	static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte v : b) sb.append(String.format("%02x", v));
		return sb.toString();
	}

	// ---- small XML and HTTP helpers ----

	static Document parse(InputStream in) throws Exception {
		try (in) {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			strip(d.getDocumentElement());
			return d;
		}
	}

	// drops the whitespace between elements (indentation, the CRLFs in the driver's requests) and comments
	static void strip(Node e) {
		for (Node n = e.getFirstChild(), next; n != null; n = next) {
			next = n.getNextSibling();
			if (n instanceof Comment || n instanceof Text && n.getNodeValue().isBlank() && e.getChildNodes().getLength() > 1) e.removeChild(n);
			else strip(n);
		}
	}

	static Document newDocument() {
		try { return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(); } catch (ParserConfigurationException e) { throw new IllegalStateException(e); }
	}

	static String serialize(Document d) throws IOException {
		try {
			StringWriter w = new StringWriter();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			d.setXmlStandalone(true);
			t.transform(new DOMSource(d), new StreamResult(w));
			return w.toString();
		} catch (TransformerException e) {
			throw new IOException(e);
		}
	}

	static void send(HttpExchange x, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = x.getResponseBody()) { os.write(b); }
	}

	static List<Element> kids(Element e, String name) {
		List<Element> l = new ArrayList<>();
		if (e != null) for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) l.add((Element) n);
		return l;
	}

	static List<Element> rows(String box) {
		Element b = child(data, box);
		return kids(b, b.hasAttribute("row") ? b.getAttribute("row") : b.getAttribute("item"));
	}

	static Element child(Element e, String name) {
		List<Element> l = kids(e, name);
		return l.isEmpty() ? null : l.get(0);
	}

	static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? null : c.getTextContent().trim();
	}

	static Element add(Element parent, String name, String value) {
		Element e = parent.getOwnerDocument().createElement(name);
		if (value != null) e.setTextContent(value);
		parent.appendChild(e);
		return e;
	}

	static void set(Element e, String name, double value) {
		Element c = child(e, name);
		if (c == null) c = add(e, name, null);
		c.setTextContent(money(value));
	}

	static double num(Element e, String name) {
		try { return Double.parseDouble(text(e, name)); } catch (RuntimeException ex) { return 0; }
	}

	static int toInt(String s) { return toInt(s, 0); }

	static int toInt(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
	}

	static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
}
