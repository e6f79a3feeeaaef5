package GarnoRio;

import java.util.Vector;

/**
 * Represents a complex formatter that can use a series of simple FormatStep
 * objects
 */
class ItemFormatter {

    final static int MODE_NORMAL = 0;
    final static int MODE_SPECIFIC = 1;
    // Whether to work with and item's value, or the entire item 
    int mode = MODE_NORMAL;
    // Pattern passed to the first formatter
    Expression2 pattern;
    // Names the item to format; optional
    Expression2 itemExpression;
    // List of FormatStep
    Vector formatters = new Vector();

    public String format(ConnectorSource processor, RuleElement action) throws FunctionException {
        ResultNode item;
        String target = "";
        for (int i = 0; i < formatters.size(); i++) {
            FormatStep formatter = (FormatStep) formatters.elementAt(i);
            if (i == 0) {
                // The first formatter works on an item            	
                if (mode == MODE_NORMAL) {
                    item = null;
                    boolean isOwn = false;
                    int resource = 2;
                    if (itemExpression == null) {
                        // Read into the current item
                        isOwn = true;
                        item = processor.getCurrentItem();
                        if ((pattern != null) && (pattern.evaluate(processor).length() > 0) &&
                                (pattern.evaluate(processor).charAt(0) == '@')) {
                            resource = 4;
                            item = processor.getFeedItem("_feeds");
                        }
                    } else {
                        if (itemExpression.evaluate(processor).startsWith("_")) {
                            isOwn = true;
                        }
                        item = processor.findItem(itemExpression.evaluate(processor));
                        if (item == null) {
                            throw new RuleParseException("rsb:format", "Item " + itemExpression.evaluate(processor) + " specified in the formatter, does not exist.", action);
                        }
                    }
                    if (resource == 4) {
                        target = formatter.formatItem(processor, item, isOwn, pattern.evaluate(processor).substring(1), resource);
                    } else {
                        target = formatter.formatItem(processor, item, isOwn, pattern.evaluate(processor), resource);
                    }
                } else if (mode == MODE_SPECIFIC) {
                    String storer = null;
                    if (itemExpression != null) {
                        storer = itemExpression.evaluate(processor);
                    }
                    target = formatter.formatText(processor, storer, pattern.evaluate(processor));
                }
            } else {
                // Subsequent formatters just handle their input text                
                if (target == null) {
                    target = "";
                }
                target = formatter.formatChained(processor, target);
            }
        }
        return target;
    }
}
