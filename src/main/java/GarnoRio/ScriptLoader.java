/*
 * Finds .rsb script files in a folder and parses them, either to run one script on an engine or to
 * collect the metadata and items of every file found. A script given as text through setSource is
 * parsed on the first execute; otherwise load builds the parser from the directory string.
 * loadScripts parses each found file on its own, so a failing file is logged and skipped.
 */
package GarnoRio;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class ScriptLoader {
	private EventLogger listener = null;
	private String directory = null;
	private Vector scriptFiles = new Vector();

	public ScriptLoader(String directory) {
		this.directory = directory;
		scriptFiles = ExceptionUtils.findFiles(directory, "*.rsb");
	}

	public ScriptLoader(String directory, EventLogger eventLogger) {
		this(directory);
		listener = eventLogger;
	}

	/** The script read by load, or given by setSource (parsed when it first runs). */
	public ScriptDocument document = null;
	private String script = null;
	private String fileName = null;

	/** Gives the script as text: its folder, file name (errors name it) and text; directory and eventLogger when set. */
	public void setSource(String baseFolder, String fileName, String script, String directory, EventLogger eventLogger) {
		this.fileName = StringUtil.isEmpty(baseFolder) ? fileName : StringUtil.combinePath(baseFolder, fileName);
		this.script = script;
		// Clearing the document makes the next execute parse the new text.
		this.document = null;
		if (directory != null) this.directory = directory;
		if (eventLogger != null) listener = eventLogger;
	}

	/** Reads the script of the file the constructor named. */
	public void load() throws FunctionException {
		// Text from setSource wins; without it, the parser is built from the directory value.
		ScriptParser parser = script != null ? new ScriptParser(script, fileName) : new ScriptParser(directory);
		parser.streaming = false;
		parser.parse();
		document = parser.document;
	}

	/** Runs the script on the engine (see ScriptDocument). */
	public void execute(ConnectorSource engine) throws FunctionException {
		// Parses only once; later calls reuse the document until setSource clears it.
		if (document == null) load();
		document.execute(engine);
	}

	public Vector loadScripts() {

		Vector scripts = new Vector();

		for (int i = 0; i < scriptFiles.size(); i++) {
			try {
				ScriptInfo script = new ScriptInfo();
				String scriptPath = ExceptionUtils.combinePath(directory, (String)scriptFiles.elementAt(i));

		    	//try to parse the script and get its individual components
		    	File scriptFile = new File(scriptPath);
		    	ScriptParser parser = new ScriptParser(scriptPath);
		    	parser.streaming = false;
				parser.parse();
				// Only parse results that are ScriptDocuments are collected; any other result is
				// dropped without a log entry.
				if (parser.document instanceof ScriptDocument) {
					ScriptDocument doc = (ScriptDocument) parser.document;

					for (Enumeration e = doc.headers.keys(); e.hasMoreElements();) {
						String headerName = (String) e.nextElement();
						// Header names match case-insensitively: title must match exactly, and the
						// rest match by prefix, so Description and desc both set the description.
						String key = headerName.toLowerCase();
						String value = ((String) doc.headers.get(headerName));
						if (key.equals("title")) script.metadata.title = value;
						else if (key.startsWith("desc")) script.metadata.description = value;
						else if (key.startsWith("ver")) script.metadata.version = value;
						else if (key.startsWith("prod")) script.metadata.product = value;
						else if (key.startsWith("conf")) script.metadata.configuration = value;
						else if (key.startsWith("comp")) script.metadata.company = value;
						else if (key.startsWith("copy")) script.metadata.copyright = value;
						else if (key.startsWith("keyword")) script.metadata.keywords = value;
						else if (key.startsWith("url")) script.metadata.url = value;
					}
					script.metadata.fileName = scriptFile.getName();
					script.metadata.filePath = scriptPath;

					for (int j = 0; j < parser.document.items.size(); j++) {
						ScriptItem o = (ScriptItem) parser.document.items.elementAt(j);
						// Each item's definition takes the item's name before the item is
						// collected.
						o.getDefinition().name = o.name;
						script.items.add(o);
					}
					scripts.add(script);
				}
			} catch (Exception e) {
				// A failure on one file is logged when a logger is set, and the loop moves on, so
				// the result holds only files that parsed.
				if (listener != null) listener.logError("script_connector_failed_to_load", e);
			}
		}
		return scripts;
	}
}
