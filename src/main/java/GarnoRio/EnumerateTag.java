/*
 * Implements an enumeration tag that runs its child handlers once per item, in one of three modes:
 * a numeric or character range, a split text list, or the attributes or values of an item. The
 * constructor turns tag attributes into expressions and rejects conflicting combinations. execute
 * resolves the target item, fills a reusable scratch node with `_value`, `_index`, `_attr`,
 * `_count` and `_separator`, and pushes it as the default item. processItem runs the children for
 * each item. Handlers taken out by setChild run before the first item and after the last.
 */
package GarnoRio;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

public class EnumerateTag implements RuleNode, Element
{
	private static final String SUFFIX = "_suffix";
	private static final String ATTR = "_attr";
	private static final String VALUE = "_value";
	private static final String ENUM = "_enum";
	private static final String INDEX = "_index";
	private static final String SUFFIX_ALT = "_suffix";
	private static final String COUNT = "_count";
	private static final String SEPARATOR = "_separator";

	private Expression2 listSeparatorExpr = null;
	private Expression2 attrExpr;
	/**
	 * Scratch node fetched once per instance under a unique name, then cleared and reused on every
	 * execute.
	 */
	private ResultNode enumBuffer = null;
	private Expression2 recurseExpr = null;
	private Expression2 listExpr = null;
	private String enumName = null;
	private Expression2 rangeExpr = null;
	private Expression2 sepExpr = null;
	/**
	 * Stays false until the first item of the current execute is processed. It blanks that item's
	 * separator and gates the first and last handlers.
	 */
	private boolean separatorWritten = false;
	private boolean expand = false;
	private FirstElement sortHandler = null;
	private Expression2 itemExpr;
	/**
	 * Item being enumerated. It is reset to null in the finally block so each execute resolves it
	 * again.
	 */
	private ResultNode currentNode = null;
	private LastElement postProcessor = null;
	private RuleElement node;
	private Expression2 nsExpr;
	/**
	 * Token used to split list mode input and to join several values of one attribute. It is
	 * overwritten by the sep expression and, being a field, keeps that value for later executions.
	 */
	String lineBreak = "\n";
	private String cachedName = null;

	/**
	 * Names are matched case-insensitively, except sep and listseparator, which are case-sensitive
	 * prefix matches. Any other attribute name throws.
	 */
	public EnumerateTag(RuleElement inputNode) throws RuleParseException {
		node = inputNode;

		int attrIndex = 0;
		Enumeration enumeration = node.attributes.elements();
		while (enumeration.hasMoreElements()) {
			AttributePair pair = (AttributePair) enumeration.nextElement();
			String key = pair.getName();
			String value = pair.getValue();

			if (key.equalsIgnoreCase("item"))
				itemExpr = new Expression2(value, node);
			else if ((key.equalsIgnoreCase("attr")) || (key.equalsIgnoreCase("prefix")))
				attrExpr = new Expression2(value, node);
			else if (key.equalsIgnoreCase("ns"))
				nsExpr = new Expression2(value, node);
			else if (key.startsWith("sep"))
				sepExpr = new Expression2(value, node);
			else if (key.startsWith("listseparator"))
				listSeparatorExpr = new Expression2(value, node);
			else if (key.equalsIgnoreCase("range"))
				rangeExpr = new Expression2(value, node);
			else if (key.equalsIgnoreCase("list"))
				listExpr = new Expression2(value, node);
			else if (key.equalsIgnoreCase("recurse"))
				recurseExpr = new Expression2(value, node);
			else if (key.equalsIgnoreCase("expand"))
				expand = value.equalsIgnoreCase("true");
			else {
				throw new RuleParseException("rsb:enum", "Unknown attribute " + key + ".", node);
			}

			attrIndex++;
		}

		if ((nsExpr != null) && (attrExpr != null)) {
			throw new RuleParseException("rsb:enum", "An item can be enumerated based on a prefix OR a namespace, not both.", node);
		}

		// List mode excludes item, attr, ns and range; only sep and listseparator may go with it.
		if ((listExpr != null) && ((itemExpr != null) || (attrExpr != null) || (nsExpr != null) || (rangeExpr != null))) {
			throw new RuleParseException("rsb:enum", "Only list and separator may be specified when enumerating through a list.", node);
		}

		if ((rangeExpr != null) && ((itemExpr != null) || (attrExpr != null) || (nsExpr != null))) {
			throw new RuleParseException("rsb:enum", "Item, prefix or separator should not be specified while enumerating through a range", node);
		}
	}

	/**
	 * The separator defaults to ",". The sep value overrides it, and listseparator overrides both.
	 * A ContinueOutsideLoopException skips the remaining children for this item only.
	 */
	private void processItem(ConnectorSource source) throws FunctionException {
		try
		{
			String separator = ",";

			if (sepExpr != null) {
				separator = sepExpr.evaluate(source);
			}
			if (listSeparatorExpr != null) {
				separator = listSeparatorExpr.evaluate(source);
			}
			// The first item gets no separator and triggers the first-element handler.
			if (!separatorWritten) {
				if (sortHandler != null) {
					sortHandler.execute(source);
				}
				separator = "";
			}

			separatorWritten = true;
			enumBuffer.setValue("_separator", separator);

			Enumeration enumeration = node.getChildren()
				.elements();
			while (enumeration.hasMoreElements()) {
				// Children without a handler are skipped.
				Element element = (Element) ((RuleElement) enumeration.nextElement()).handler;
				if (element != null)
					element.execute(source);
			}
		}
		catch (ContinueOutsideLoopException coe) {
		}
	}

	/**
	 * _count counts every split piece, blank ones included, and blank pieces keep their position
	 * in _index. For "a\n\nb" that gives _count 3 and items at indexes 1 and 3. String.split drops
	 * trailing empty pieces.
	 */
	private void enumerateList(ConnectorSource source)
			throws FunctionException {
		String input = listExpr.evaluate(source);
		if (sepExpr != null) {
			lineBreak = sepExpr.evaluate(source);
		}

		String[] items = input.split(Pattern.quote(lineBreak));
		String value;
		enumBuffer.setValue("_count", "" + items.length);

		for (int index = 0; index < items.length; index++) {
			value = items[index]
					.trim();
			if (value.equals("")) {
				continue;
			}
			enumBuffer.setValue("_index", "" + (index + 1));
			enumBuffer.setValue("_value", value);

			this.processItem(source);
		}
	}

	/**
	 * "lo..hi" is inclusive in either direction. A single value means 1..n for an integer, or a..x
	 * otherwise. For "5..2", r2=5, r1=2 and direction -1, so the loop yields 5,4,3,2 and stops at
	 * 1. _index is not set in this mode.
	 */
	private void enumerateRange(ConnectorSource source) throws FunctionException
	{
		String range = rangeExpr.evaluate(source);

		int dotIndex = -1;
		int r1 = 0;
		int r2 = 0;
		char c1 = '\000';
		char c2 = '\000';
		String step1 = "";
		String step2 = "";

		if ((dotIndex = range.indexOf("..")) == -1)
		{
			step2 = range;

			if (TextUtil.isInteger(step2))
				step1 = "1";
			else {
				step1 = "a";
			}
		}
		else {
			step1 = range.substring(0, dotIndex);
			step2 = range.substring(dotIndex + 2);
		}

		if (TextUtil.isInteger(step2)) {
			int direction = 1;

			r1 = TextUtil.toInt(step2);

			// With an integer end, the start must also be an integer, so "a..5" throws.
			if (!TextUtil.isInteger(step1)) {
				throw new RuleParseException("rsb:enum", "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", node);
			}
			r2 = TextUtil.toInt(step1);

			if (r1 < r2) {
				direction = -1;
			}
			for (int index = r2; index != r1 + direction; index += direction) {
				enumBuffer.setValue("_value", "" + index);
				processItem(source);
			}
		}
		else if ((step2.length() == 1) && (step1.length() == 1)) {
			c1 = step1.charAt(0);
			c2 = step2.charAt(0);

			int direction = 1;

			if (c2 < c1) {
				direction = -1;
			}
			for (int index = c1; index != c2 + direction; index += direction) {
				enumBuffer.setValue("_value", "" + (char)index);
				processItem(source);
			}
		}
		else {
			throw new RuleParseException("rsb:enum", "Invalid range, e.g of valid ranges are 1..20, a..z, A..z, z..a etc :", node);
		}
	}

	public void execute(ConnectorSource source) throws FunctionException
	{
		source.enterScope();
		source.setLocation(node.location);

		separatorWritten = false;

		String suffix = "*";
		String namespace = null;

		// The scratch node is obtained only on the first execute.
		if ((enumName == null) || (enumBuffer == null)) {
			enumName = source.uniqueName("_enum");
			enumBuffer = source.getItem(enumName);
		}

		if (attrExpr != null) {
			suffix = attrExpr.evaluate(source);

			int pos = suffix.indexOf('.');

			if ((itemExpr != null) && (pos != -1)) {
				throw new RuleParseException("rsb:enum", "You can either specify an item name using the item parameter or as part of the attr parameter but not both. Item parameter specified is " + itemExpr.evaluate(source) + " and attr parameter specified is " + suffix + ".", node);
			}

			// "item.pattern" splits into an item path and a lowercased pattern. Without a dot, the
			// text is used as the pattern unchanged.
			if (pos != -1)
			{
				if (pos == suffix.length() - 1) {
					throw new RuleParseException("rsb:enum", "The attr paramter should not end in '.'", node);
				}

				currentNode = source.findItem(suffix.substring(0, pos));

				suffix = suffix.substring(pos + 1).toLowerCase();
			}
		}

		if (itemExpr != null) {
			String pathTarget = itemExpr.evaluate(source);
			// "_" selects the current item.
			if (pathTarget.equals("_")) {
				currentNode = source.getCurrentItem();
			}
			else {
				currentNode = source.findItem(pathTarget);
			}
			if (currentNode == null)
				throw new RuleParseException("rsb:enum", "The item " + itemExpr.evaluate(source) + " does not exist.", node);
		}
		else if (currentNode == null) {
			currentNode = source.getCurrentItem();
		}

		if (nsExpr != null) {
			namespace = nsExpr.evaluate(source);
		}

		enumBuffer.clear();
		enumBuffer.setSource(currentNode);
		try
		{
			Vector values = null;

			boolean recursive = true;

			// Children find the scratch node as the default item. It is popped in finally.
			source.pushItem(enumBuffer);
			source.setDefaultItem(enumBuffer);

			if (rangeExpr != null)
				enumerateRange(source);
			else if (listExpr != null)
				enumerateList(source);
			else
			{
				// Recursion is on unless recurse evaluates to "false" in any case. It only affects
				// the name-pattern branch.
				if ((recurseExpr != null) && (recurseExpr.evaluate(source)
						.toLowerCase()
						.equals("false"))) {
					recursive = false;
				}

				// A trailing '#' or a plain name walks the values of one attribute; a '*' pattern walks attribute names.
				if ((suffix.endsWith("#")) || (!suffix.endsWith("*")))
				{
					// Each value gets _attr "name#n", so "phone#" with two values yields phone#1
					// and phone#2. _count is not set here.
					if (suffix.endsWith("#")) {
						suffix = suffix.substring(0, suffix.length() - 1);
					}

					values = currentNode.getValues(suffix, true);

					if (values != null)
					{
						for (int index = 0; index < values.size(); index++)
						{
							enumBuffer.setValue("_attr", suffix + "#" + (index + 1));
							enumBuffer.setValue("_value", (String)values.elementAt(index));
							enumBuffer.setValue("_index", "" + (index + 1));

							processItem(source);
						}
					}
				}
				else
				{
					Vector suffixes;

					if (namespace != null)
						suffixes = currentNode.getAttributeNames("@" + namespace, recursive);
					else
					{
						suffixes = currentNode.getAttributeNames(suffix, recursive);
					}
					Collections.sort(suffixes);

					if (sepExpr != null) {
						lineBreak = sepExpr.evaluate(source);
					}
					for (int index1 = 0; index1 < suffixes.size(); index1++)
					{
						String attr = (String)suffixes.elementAt(index1);

						String value = "";

						// Names starting with "_" are skipped, but index1 still advances, so
						// _index can have gaps.
						if (!attr.startsWith("_"))
						{
							Vector pathPointers = currentNode.getValues(attr, true);

							// With expand, a multi-valued name yields one item per value sharing
							// the name's _index. Otherwise its values are joined with lineBreak
							// into one item.
							if ((expand) && (pathPointers.size() > 1)) {
								for (int pathIndex = 0; pathIndex < pathPointers.size(); pathIndex++) {
									enumBuffer.setValue("_count", "" + pathPointers.size());
									enumBuffer.setValue("_attr", attr + "#" + (pathIndex + 1));
									enumBuffer.setValue("_value", (String)pathPointers.elementAt(pathIndex));
									enumBuffer.setValue("_index", "" + (index1 + 1));

									processItem(source);
								}
							}
							else {
								for (int pathIndex = 0; pathIndex < pathPointers.size(); pathIndex++) {
									if (pathIndex != 0) {
										value = value + lineBreak;
									}
									value = value + (String)pathPointers.elementAt(pathIndex);
								}

								enumBuffer.setValue("_count", "" + pathPointers.size());
								enumBuffer.setValue("_attr", attr);
								enumBuffer.setValue("_value", value);
								enumBuffer.setValue("_index", "" + (index1 + 1));

								processItem(source);
							}
						}
					}
				}
			}
		}
		catch (BreakLoopException exc) {
		}
		finally {
			enumBuffer.setName((String)null);
			enumBuffer.clear();

			source.popItem();

			source.exitScope();

			currentNode = null;
		}

		// The last handler runs after the scope is exited, and only if at least one item was
		// processed.
		if ((postProcessor != null) && (separatorWritten))
			postProcessor.execute(source);
	}

	/**
	 * First and last handlers are taken out of the children so processItem does not run them per
	 * item. Other children stay.
	 */
	public void setChild(RuleElement child)
	{
		if ((child.handler instanceof FirstElement)) {
			node.removeChild(child);
			sortHandler = ((FirstElement)child.handler);
		}
		else if ((child.handler instanceof LastElement)) {
			node.removeChild(child);
			postProcessor = ((LastElement)child.handler);
		}
	}
}
