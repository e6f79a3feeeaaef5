package GarnoRio;

import java.util.Vector;

/** One step of a parsed XPath: kind 0 an element, 1 an attribute; its name and [predicates]. */
class XPathSegment {
	int kind = 0;
	String name = "";
	Vector<String> predicates = null;
}
