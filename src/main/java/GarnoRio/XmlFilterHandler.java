/*
 * Filters a stream of XML node events, keeping a stack of NamespaceScope objects that mirrors
 * element nesting and passing to emitNode only the nodes the current match state allows. On each
 * element start a scope is pushed and filled with the element's attributes and xmlns declarations,
 * then the path matchers are updated and, when nothing is pending, the first match records its
 * path in pendingBuffer. On element end the node is emitted if allowed, pendingBuffer is cleared
 * if that element was the matched one, and the scope is popped. matchMode decides how
 * pendingBuffer affects output, and namespace lookups search the stack from innermost outward.
 */
package GarnoRio;

import java.util.Vector;

class XmlFilterHandler extends BaseXmlHandler {
	/**
	 * One NamespaceScope per open element, innermost last.
	 */
	private Vector contexts = new Vector();

	private Vector matchers = new Vector();

	/**
	 * Path of the matcher that matched an open element; empty while no match is pending.
	 */
	private ByteArrayBuffer pendingBuffer = new ByteArrayBuffer();

	/**
	 * 0 emits only inside a match, 1 only outside, 2 everything; see isSkipping.
	 */
	private int matchMode;

	public XmlFilterHandler(Object options, Object handler) {
		super(options, handler);

		try {
			reset();
		} catch (CryptoException2 e) {
		}
	}

	// Properties
	public String getPendingText() {
		return pendingBuffer.getText();
	}

	/**
	 * The input is split on commas and each piece becomes one matcher, replacing any earlier set.
	 */
	public void setMatchers(String pathSemicolonSeparated) {
		TokenSink paths = new TokenSink();
		split(pathSemicolonSeparated, ",", paths);

		matchers.clear();

		for (int i = 0; i < paths.size(); i++) {
			XmlMatcher newMatcher = new XmlMatcher();

			newMatcher.setPath(paths.get(i));

			matchers.add(newMatcher);
		}
	}

	public void setMatchMode(int mode) {
		matchMode = mode;
	}

	// Namespaces
	public int getContextCount() {
		return contexts.size();
	}

	/**
	 * Looks only in the innermost scope; with no open element it returns the cleared buffer's
	 * text.
	 */
	public String lookupNamespace(String uri) {
		lookupBuffer.clear();

		if (contexts.size() > 0) {
			currentContext().getNamespace(uri, lookupBuffer);
		}

		return lookupBuffer.getText();
	}

	/**
	 * With searchCurrent false the search starts at the parent's scope; it stops at the first
	 * scope that defines the key and otherwise returns the cleared buffer's text.
	 */
	public String searchNamespace(String uri, boolean searchCurrent) {
		lookupBuffer.clear();

		int from;

		if (searchCurrent) {
			from = contexts.size() - 1;
		} else {
			from = contexts.size() - 2;
		}

		for (int i = from; i >= 0; i--) {
			if (((NamespaceScope) contexts.get(i)).findNamespace(uri, lookupBuffer)) {
				return lookupBuffer.getText();
			}
		}

		return lookupBuffer.getText();
	}

	/**
	 * Same outward search, starting from a caller-given scope index that must be below
	 * getContextCount.
	 */
	public String searchNamespaceFrom(String uri, int fromContext) {
		lookupBuffer.clear();

		for (int i = fromContext; i >= 0; i--) {
			if (((NamespaceScope) contexts.get(i)).findNamespace(uri, lookupBuffer)) {
				return lookupBuffer.getText();
			}
		}

		return lookupBuffer.getText();
	}

	/**
	 * Collects from the parent scope outward, leaving out the innermost scope.
	 */
	public void fillNamespaces(TokenSink destination) {
		for (int i = contexts.size() - 2; i >= 0; i--) {
			NamespaceScope scope = (NamespaceScope) contexts.get(i);

			scope.collectNamespaces(destination, true);
		}
	}

	public NamespaceScope currentContext() {
		if (contexts.size() == 0) {
			return null;
		}

		return (NamespaceScope) contexts.lastElement();
	}

	/**
	 * Returns null only when the stack is empty; otherwise i must be a valid index.
	 */
	public NamespaceScope getContext(int i) {
		if (contexts.size() == 0) {
			return null;
		}

		return (NamespaceScope) contexts.get(i);
	}

	public boolean matchesNamespace(String prefix, String uri, String readdedAttributes) {
		ByteArrayBuffer fullPrefix = new ByteArrayBuffer();
		ByteArrayBuffer fullUri = new ByteArrayBuffer();
		ByteArrayBuffer namePrefix = new ByteArrayBuffer();

		// splitQualifiedName fills namePrefix and fullUri from the first argument; a non-empty
		// prefix "a" is then looked up as "xmlns:a", an empty one as "xmlns".
		splitQualifiedName(prefix, namePrefix, fullUri);

		if (namePrefix.length() > 0) {
			fullPrefix.assign("xmlns:");
			fullPrefix.append(namePrefix.getText());
		} else {
			fullPrefix.assign("xmlns");
		}

		// The uri part must equal uri before the declaration found from the innermost scope is
		// compared with the third argument by namesEqual.
		if (!fullUri.equals(uri)) {
			return false;
		}

		String foundUri = searchNamespace(fullPrefix.getText(), true);

		return namesEqual(foundUri, readdedAttributes);
	}

	@Override
	public void reset() {
		super.reset();

		matchMode = 0;
	}

	// Implementation
	private void collectNamespaceAttributes(TokenSink names, TokenSink values) {
		// Builds prefix:name for each attribute, or the bare name when the prefix is empty,
		// keeping names and values aligned by index.
		int count = attributes.size();

		for (int i = 0; i < count; i++) {
			ByteArrayBuffer line = new ByteArrayBuffer();
			NamespaceEntry old = (NamespaceEntry) attributes.get(i);

			String attrpref = old.getPrefix();
			String attrname = old.getName();
			String attrright = old.getValue();

			line.assign(attrpref);
			if (line.length() > 0) {
				line.append(":");
			}
			line.append(attrname);

			names.add(line.getText());
			values.add(attrright);
		}
	}

	private void pushNamespaces(NamespaceScope curr, String elementName) {
		TokenSink names = new TokenSink();
		TokenSink values = new TokenSink();

		curr.setElementName(elementName);

		collectNamespaceAttributes(names, values);

		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			String value = values.get(i);

			// Names that hasNamePrefix reports under xmlns are recorded as namespace declarations;
			// all others as ordinary attributes.
			if (!hasNamePrefix(name, "xmlns")) {
				curr.addAttribute(name, value);
			} else {
				curr.addNamespace(name, value);
			}
		}
	}

	private boolean applyMatchers(NamespaceScope context) {
		// Every matcher is updated with the parent and new scope even while a match is pending, so
		// matcher state follows each element.
		for (int j = 0; j < matchers.size(); j++) {
			NamespaceScope parent = null;
			if (contexts.size() >= 2)
				parent = (NamespaceScope) contexts.get(contexts.size() - 2);
			XmlMatcher matcher = (XmlMatcher) matchers.get(j);
			matcher.update(parent, context);
		}

		// While a match is pending no nested element can start another, so matches never nest.
		if (pendingBuffer.length() > 0) {
			return false;
		}

		// The first matching matcher wins, and its path marks this element as the start of the
		// match.
		for (int j = 0; j < matchers.size(); j++) {
			XmlMatcher matcher = (XmlMatcher) matchers.get(j);

			if (matcher.matches(context)) {
				pendingBuffer.assign(matcher.getPath());
				return true;
			}
		}

		return false;
	}

	private boolean isSkipping() {
		// With no matchers nothing is skipped, whatever matchMode holds.
		if (matchers.size() > 0) {
			switch (matchMode) {
				case 0:
					return pendingBuffer.length() == 0;

				case 1:
					return pendingBuffer.length() > 0;

				case 2:
					return false;
			}
		}

		return false;
	}

	@Override
	protected void filterNode(int type, String localName, String namePrefix, String name, String writeName) {
		// Type 1 pushes a scope, type 2 pops one, and other types only pass the skip check.
		if (type == 1) {
			NamespaceScope context = new NamespaceScope();
			contexts.add(context);

			NamespaceScope curr = currentContext();

			pushNamespaces(curr, name);

			if (applyMatchers(curr)) {
				curr.setMatched(true);
			}

			// The skip check runs after matching, so in mode 0 the element that starts a match is
			// itself emitted.
			if (!isSkipping()) {
				emitNode(type, localName, namePrefix, name, writeName);
			}
		} else if (type == 2) {
			// The check comes before clearing, so in mode 0 the closing node of the matched
			// element is still emitted.
			if (!isSkipping()) {
				emitNode(type, localName, namePrefix, name, writeName);
			}

			// Only the matched element's own end clears pendingBuffer; nested ends inside the
			// match leave it set.
			if (currentContext().isMatched()) {
				pendingBuffer.clear();
			}

			// Popping last keeps the closing element's scope available for the checks above.
			contexts.removeElementAt(contexts.size() - 1);
		} else {
			if (!isSkipping()) {
				emitNode(type, localName, namePrefix, name, writeName);
			}
		}
	}
}
