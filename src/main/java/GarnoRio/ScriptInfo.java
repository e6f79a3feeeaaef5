package GarnoRio;

import java.util.Vector;

/** A script of a folder as ScriptLoader.loadScripts lists it: its rsb:info headers and file, and its operations. */
public class ScriptInfo {
	public static class Metadata {
		public String title;
		public String description;
		public String version;
		public String product;
		public String configuration;
		public String company;
		public String copyright;
		public String keywords;
		public String url;
		public String fileName;
		public String filePath;
	}

	public Metadata metadata = new Metadata();
	public Vector items = new Vector();
}
