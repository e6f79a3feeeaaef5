/*
 * Exposes a ConnectorSource as a variable set named "_context". Reads render a node's entries as
 * comma-separated key=value text, writes are limited to the settings:outputformat entry, and name
 * listing filters the source's variables by two glob patterns. select narrows no data itself but
 * returns a new view over the same source carrying the requested pattern, which listNames then
 * applies.
 */
package GarnoRio;

import java.util.Enumeration;
import java.util.Vector;

class ContextVariables extends VariableBase {
	public static final String CONTEXT_NAME = "_context";

	public String namePattern = "*";
	private ConnectorSource context = null;

	@Override
	public void setValue(String name, String value) throws FunctionException {
		// Only names containing "settings:" may be set; any other name is rejected.
		if (name.indexOf("settings:") == -1) {
			throw new FunctionException("rsb:context", "You can only change the settings using the context object.");
		}

		// The prefix length is cut from the front, so "settings:outputformat" yields
		// "outputformat", which is matched case-insensitively below.
		String realName = name.substring("settings:".length());

		if (realName.toLowerCase().equals("outputformat")) {
			context.settings.outputFormat = value;
		} else {
			throw new FunctionException("rsb:context", "Invalid setting " + name);
		}
	}

	public ContextVariables(ConnectorSource pdfContext) {
		context = pdfContext;
		variableName = CONTEXT_NAME;
	}

	@Override
	public ResultNode select(String namePattern, boolean deep) {
		ContextVariables res = new ContextVariables(context);
		res.namePattern = namePattern;

		return res;
	}

	@Override
	public String resolveValue(String name, boolean deep) throws FunctionException {
		String value = "";

		// The bare context name resolves to the fixed marker "CONTEXT" without a node lookup.
		if (name.equals("_context")) {
			return "CONTEXT";
		}

		// An unknown node yields an empty string rather than an error.
		ResultNode node = context.findNode(name);
		if (node != null) {
			Vector keys = node.getNames("*");

			for (int i = 0; i < keys.size(); i++) {
				if (i != 0) {
					value += ",";
				}

				String key = (String) keys.get(i);
				int count = node.getCount(key);

				// Single-valued keys render as key=value; repeated keys render each occurrence
				// with a 1-based index, e.g. key "x" with count 2 gives "x#1=a,x#2=b". Null values
				// become empty.
				if (count <= 1) {
					String currentValue = node.getValue(key);

					if (currentValue == null) {
						currentValue = "";
					}

					value += key + "=" + currentValue;
				} else {
					for (int j = 1; j <= count; j++) {
						if (j != 1) {
							value += ",";
						}

						String currentValue = node.getValueAt(key, j);

						if (currentValue == null) {
							currentValue = "";
						}

						value += key + "#" + j + "=" + currentValue;
					}
				}
			}
		}

		return value;
	}

	@Override
	public Vector listNames(String globPattern, boolean fullName) {
		if (globPattern == null) {
			globPattern = "*";
		}

		Vector keys = new Vector();
		Enumeration enumeration = context.getVariables().keys();

		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			// A key must match both the call's pattern and this view's namePattern, which defaults
			// to "*".
			if (GlobMatcher.matches(key, globPattern) && GlobMatcher.matches(key, namePattern)) {
				keys.add(key);
			}
		}

		return keys;
	}
}
