/*
 * Evaluates a slash-separated path with attribute, '.', '..' and bracketed predicate steps against
 * an XPathHandler that tests a path, moves to one, and reads an attribute or text where it stands.
 * parseXPath splits the string into XPathSegment steps; matchPath checks each step and then moves
 * the handler to it; resolvePredicate turns a predicated step into an indexed name. The handler's
 * position is shared state: getXPathValue reads only after matchPath leaves it on the last
 * element.
 */
package GarnoRio;

import java.util.Vector;

public class XPathHelper {
	public static String getXPathValue(XPathHandler handler, String xpath) throws FunctionException {
		if (handler == null)
			throw new FunctionException("XPathHelper", "XPath handler must be set");
		
		if (StringUtil.isEmpty(xpath))
			return null;
		
		Vector<XPathSegment> xpathSegments = parseXPath(xpath);
		if (xpathSegments == null)
			return null;
		
		if (matchPath(handler, xpathSegments)) {
			XPathSegment lastSeg = xpathSegments.get(xpathSegments.size() -1);
			// kind 1 marks an attribute segment
			if (lastSeg.kind == 1)
				return handler.getAttr(lastSeg.name);
			else
				return handler.getXText();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Also leaves the handler on the last matched element.
	 */
	public static boolean hasXPath(XPathHandler handler, String xpath) throws FunctionException {
		if (handler == null)
			throw new FunctionException("XPathHelper", "XPath handler must be set");
		
		if (StringUtil.isEmpty(xpath))
			return false;
		
		return matchPath(handler, parseXPath(xpath));
	}
	
	private static boolean matchPath(XPathHandler handler, Vector<XPathSegment> xpaths) throws FunctionException {
		if (handler == null)
			throw new FunctionException("XPathHelper", "XPath handler must be set");
		
		if (xpaths == null || xpaths.size() == 0)
			return false;
			
		// nodes holds the resolved names so '..' can drop one; sb is the prefix built from them,
		// each name followed by '/'.
		Vector<String> nodes = new Vector<String>();
		StringBuilder sb = new StringBuilder();
		
		for (int i = 0; i < xpaths.size(); i++) {
			XPathSegment seg = xpaths.get(i);
			// kind 1 marks an attribute segment
			if (seg.kind == 1) {
				// An attribute step is not checked for existence; the handler stays on the element
				// that owns it.
				if (i == xpaths.size() - 1)
					return true;
				else
					throw new FunctionException("XPathHelper", "@Attribute should at end of xpath");
			}
			String name = seg.name;
			if (name.equals(".")) {
				// we don't add anything to xpath
			}
			else if (name.equals("..")) {
				// Example: nodes ["", "a", "b"] become ["", "a"] and sb is rebuilt as "/a/".
				if (nodes.size() > 0)
					nodes.remove(nodes.size() - 1);
				sb = new StringBuilder();
				for (int j = 0; j < nodes.size(); j++)
					sb.append(nodes.get(j)).append("/");
			}			
			else {
				if (seg.predicates != null && seg.predicates.size() > 0) {
					// The name may become an indexed form such as "b[2]", which later steps and
					// '..' keep.
					name = resolvePredicate(handler, sb.toString(), seg);
					if (StringUtil.isEmpty(name))
						return false;
				}
				
				nodes.add(name);
				sb.append(name).append("/");
			}
			
			// A missing step returns false with the handler still on the previous step.
			if (!handler.hasXPath(sb.toString()))
				return false;
			handler.setXPath(sb.toString());
		}
		
		return true;
	}
	
	/**
	 * Tries name[1], name[2] and so on until the handler lacks one, and returns the first
	 * candidate whose predicates all hold, or null. If every predicate has the form x=x, the plain
	 * name is returned.
	 */
	private static String resolvePredicate(XPathHandler handler, String pathPrefix, XPathSegment seg) throws FunctionException {
		if (handler == null)
			throw new FunctionException("XPathHelper", "XPath handler must be set");
			
		// kind 0 marks an element segment
		if (seg == null || seg.kind != 0)
			throw new FunctionException("XPathHelper", "Node must be element type");
		
		if (seg.predicates == null || seg.predicates.size() <= 0) {
			return seg.name;
		}
		else {			
			if (!handler.hasXPath(pathPrefix + seg.name))
				return null;
			
			int nodeIndex = 1;
			nodeLoop:
			while (true) {
				String matchNode = seg.name + "[" + nodeIndex + "]";
				if (!handler.hasXPath(pathPrefix + matchNode))
					break;
				// Incremented before the predicates are tested, so continue nodeLoop moves on to
				// the next candidate.
				nodeIndex++;
				boolean onlyTrivial = true;
				
				for (int j = 0; j < seg.predicates.size(); j++) {
					String predicate = seg.predicates.get(j);
					// Splits at the first '=' outside a leading quoted part, so "c/@d='1'" gives
					// left "c/@d" and right "'1'". With no '=', right is null and the left value
					// only has to be non-empty.
					boolean isQuoted = predicate.startsWith("\"") || predicate.startsWith("'");
					int k = isQuoted?1:0;
					char quote = predicate.charAt(0);
					for (; k < predicate.length(); k++) {
						char c = predicate.charAt(k);
						if (isQuoted && c == quote)
							isQuoted = false;
						else if (!isQuoted && c == '=')
							break;
					}
					String left = predicate.substring(0, k);
					String right = null;
					if (k < predicate.length())
						right = predicate.substring(k + 1);
					
					if (left.equals(right))
						continue;
					onlyTrivial = false;
					
					try {
						handler.setXPath(pathPrefix + matchNode);
						String lv = null;
						String rv = null;
						
						// A quoted operand is a literal with its quotes stripped, @x reads the
						// candidate's attribute, '.' reads its text, and anything else is a path
						// evaluated from the candidate, e.g. "/a/b[1]/c/@d".
						if (left.startsWith("'") || left.startsWith("\"")) 
							lv = left.substring(1, left.length() - 1);
						else if (left.startsWith("@")) 
							lv = handler.getAttr(left.substring(1));
						else if (left.equals(".")) 
							lv = handler.getXText();
						else 
							lv = getXPathValue(handler, pathPrefix + matchNode + "/" + left);
						
						if (right == null) {
							if (StringUtil.isEmpty(lv))
								continue nodeLoop;
						}
						else {
							// Evaluating the left side may have moved the handler, so it is put
							// back on the candidate.
							handler.setXPath(pathPrefix + matchNode);
							
							if (right.startsWith("'") || right.startsWith("\"")) 
								rv = right.substring(1, right.length() - 1);
							else if (right.startsWith("@")) 
								rv = handler.getAttr(right.substring(1));
							else if (right.equals(".")) 
								rv = handler.getXText();
							else 
								rv = getXPathValue(handler, pathPrefix + matchNode + "/" + right);
							
							// An empty left value never matches, even against an empty right
							// value.
							if (StringUtil.isEmpty(lv) || !lv.equals(rv))
								continue nodeLoop;
						}
					}
					finally {
						// Puts the handler back on the parent prefix whether the predicate matched
						// or threw.
						handler.setXPath(pathPrefix);
					}
				}
				
				return onlyTrivial ? seg.name : matchNode;
			}
			
			return null;
		}
	}
	
	/**
	 * A leading '/' yields an empty-named first segment, and '@' marks the current segment as an
	 * attribute. Bracketed text up to a ']' outside quotes stays in the name if
	 * StringUtil.isIndexExpression accepts it; otherwise it is stored as a predicate.
	 */
	private static Vector<XPathSegment> parseXPath(String xpath) throws FunctionException {
		if (StringUtil.isEmpty(xpath))
			return null;
		
		Vector<XPathSegment> xpaths = new Vector<XPathSegment>();
		StringBuilder sb = new StringBuilder();
		XPathSegment seg = new XPathSegment();
		
		for (int i = 0; i < xpath.length(); i++) {
			char c = xpath.charAt(i);
			switch(c) {
				case '[':
					boolean isQuoted = false;
					char quote = '"';
					StringBuilder predicate = new StringBuilder();
					for (i = i + 1; i < xpath.length(); i++) {
						c = xpath.charAt(i);
						if (isQuoted) {
							if (c == quote)
								isQuoted = false;
						}
						else {
							if (c == ']')
								break;
							else if (c == '\'' || c == '"') {
								isQuoted = true;
								quote = c; 
							}
						}
						
						// Quote characters are kept, so literals reach resolvePredicate still
						// quoted.
						predicate.append(c);
					}
					
					if (StringUtil.isIndexExpression(predicate.toString())) {
						sb.append('[').append(predicate.toString()).append(']');
					}
					else {
						if (seg.predicates == null)
							seg.predicates = new Vector<String>();
						seg.predicates.add(predicate.toString());
					}
					break;
				case '@':
					// mark as attribute segment
					seg.kind = 1;
					break;
				case '/':
					seg.name = sb.toString();
					xpaths.add(seg);					
					seg = new XPathSegment();
					sb.setLength(0);
					break;
				default:
					sb.append(c);
			}
		}
		
		if (sb.length() > 0) {
			seg.name = sb.toString();			
			xpaths.add(seg);
		}
		
		return xpaths;
	}
	
	/**
	 * Clears the recording log before each lookup, and the returned values are discarded.
	 */
	public static void main(String[] args) throws Exception {
		parseXPath("/a/b/c");
		parseXPath("/a/b/c/@e");
		parseXPath("/a/b/c[@d='1']/@e");
		parseXPath("/a/b[c/@d='1']/c/@e ");
		parseXPath("/a/b[c/@d=@f]/c/@e");
		parseXPath("/a/b[c/@d=c/@f]/c/@e");
		parseXPath("/a/b[.='xText']/c/@e");
		parseXPath("/a/b/../c/@e");
		parseXPath("/a/b[c/.='xText']/c/@e");
		
		RecordingXPathHandler xh = new RecordingXPathHandler();
		getXPathValue(xh, "/a/b/c/@e");
		xh.log.setSize(0);
		getXPathValue(xh, "/a/b/c[@d='1']/@e");
		
		xh.log.setSize(0);
		getXPathValue(xh, "/a/b[c/@d='1']/c/@e");
		xh.log.setSize(0);
		getXPathValue(xh, "/a/b[c/@d=@f]/c/@e");
		xh.log.setSize(0);
		getXPathValue(xh, "/a/b[c/@d=c/@f]/c/@e");
		xh.log.setSize(0);
		getXPathValue(xh, "/a/b[.='xText']/c/@e");
		xh.log.setSize(0);
		getXPathValue(xh, "/a/b/../c/@e");
		xh.log.setSize(0);
		getXPathValue(xh, "/a/b[c='xText']/c/@e");
		xh.log.setSize(0);
	}

	
	/**
	 * Logs every call and answers that each path exists, each attribute is "1" and each text is
	 * "xText", so each predicate in main matches at index 1.
	 */
	static class RecordingXPathHandler implements XPathHandler {
		public Vector<String> log = new Vector<String>();
		
		public void setXPath(String xpath) {
			log.add("setXPath: " + xpath);
		}
		
		public boolean hasXPath(String xpath) {
			log.add("hasXPath: " + xpath);	
			return true;
		}
		
		public String getAttr(String attrName) {
			log.add("getAttr: " + attrName);
			return "1";
		}
		
		public String getXText() {
			log.add("getXText");
			return "xText";
		}
	}
}
