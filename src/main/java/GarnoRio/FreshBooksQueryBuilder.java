/*
 * Resolves two extra item names for FreshBooks queries: one turns the WHERE clause into a fragment
 * of XML elements, the other answers get or list. The two share keyFound, which the query item
 * resets and then sets when a condition names a key column. So the query item must be resolved
 * before the method item on the same instance for the method to reflect the current query. Any
 * other item, or an empty result, falls back to the base resolver.
 */
package GarnoRio;

import java.util.List;

public class FreshBooksQueryBuilder extends ItemResolver {
    private static String QUERY_NAME = "FBQuery";
    private static String METHOD_NAME = "FBMethod";
    /**
     * Set while building the query fragment, and stays set until the next query fragment is built.
     */
    private boolean keyFound = false;

    @Override
    public List<String> getSupportedKeys() {
        // Both names are appended to the list returned by the base class.
        List<String> keys = super.getSupportedKeys();
        keys.add(QUERY_NAME);
        keys.add(METHOD_NAME);
        return keys;
    }

    @Override
    public String resolveValue(String itemName, QueryContext info) throws ServiceException {
        // Item names match case-insensitively. An empty string from resolveProperty means the item
        // is not handled here, and the base class decides.
        String value = resolveProperty(itemName, info);
        if (value == null || value.length() <= 0) {
            value = super.resolveValue(itemName, info);
        }
        return value;
    }

    private String resolveProperty(String itemName, QueryContext info) throws ServiceException {
        List<ExecutionContext> columnList = info.schema;
        if (itemName.equalsIgnoreCase(QUERY_NAME)) {
            StringBuilder qbuff = new StringBuilder();
            this.keyFound = false;
            // Without a WHERE clause the fragment is empty and keyFound stays false, which gives
            // list.
            if (info.query != null && info.query.node != null && info.query.node.where != null) {
                appendCondition(info.query.node.where, qbuff, info.parameters, columnList, info.query.node.columns);
            }
            info.query.node.tableName.toLowerCase();
            return qbuff.toString();
        }
        if (itemName.equalsIgnoreCase(METHOD_NAME)) {
            // A condition on a key column selects a single record.
            String methodName = this.keyFound ? "get" : "list";
            return methodName;
        }
        return "";
    }

    /**
     * Walks the condition tree depth-first and appends one element per leaf comparison to qbuff.
     * The parameter list fills in placeholder values, and the schema columns supply the datatype,
     * key flag and search flag.
     */
    private void appendCondition(Expression3 expr, StringBuilder qbuff, List<ColumnValue> paramVals, List<ExecutionContext> columns, List<ColumnRef> attribs) throws ServiceException {
        if (expr instanceof BinaryExpression) {
            BinaryExpression ce = (BinaryExpression) expr;
            switch (ce.operator) {
                // And is flattened: both sides append in order, so a AND b emits the element for a
                // and then the one for b.
                case And:
                    appendCondition(ce.left, qbuff, paramVals, columns, attribs);
                    appendCondition(ce.right, qbuff, paramVals, columns, attribs);
                    return;
                case Or:
                    throw new ServiceException("FreshBooksQueryItem", "The Or operator is not supported for FreshBooks.");
                // Any other binary operator is skipped with nothing appended.
                default:
                    return;
            }
        }
        // Leaves are column comparisons; the column name is looked up in the schema to find its
        // datatype and internal name.
        ColumnExpression condition = (ColumnExpression) expr;
        String searchColumn = condition.left.text;
        String operator = condition.operator.toLowerCase();
        String targetDatatype = null;
        for (ExecutionContext c : columns) {
            if (c.getProperty("columnName") != null && Base64Codec.sameText(c.getProperty("ColumnName"), searchColumn)) {
                targetDatatype = c.getProperty("datatype");
                boolean isKey = StringUtil.toBoolean(c.getProperty("IsKey"), false);
                boolean searchable = StringUtil.toBoolean(c.getProperty("other:searchable"), false);
                // A key column is accepted even when it is not marked searchable, and it switches
                // the method to get.
                if (isKey) {
                    this.keyFound = true;
                }
                // The element is named after the internal name, not the name written in the query.
                searchColumn = c.getProperty("other:internalname");
                if (!isKey && !searchable) {
                    throw new ServiceException("FreshBooksQueryItem", c.getProperty("columnName") + " is not searchable.");
                }
                break;
            }
        }
        String targetValue = condition.right.text;
        // Parameter placeholders take their bound value; if none is found or the value is null,
        // the placeholder text itself is used.
        if (condition.right.isParameter() && paramVals != null) {
            ColumnValue pv = BoolParser.findParameter(paramVals, condition.right.text);
            if (pv != null && pv.value != null) {
                targetValue = pv.value.toString();
            }
        }
        // Dates become range elements: a condition with >= on internal name updated gives
        // <updated_from>value</updated_from>, and = is rejected.
        if (targetDatatype.equalsIgnoreCase("datetime")) {
            String qualifier = "";
            if (operator.equals("<") || operator.equals("<=")) {
                qualifier = "to";
            } else if (operator.equals(">") || operator.equals(">=")) {
                qualifier = "from";
            } else {
                throw new ServiceException("FreshBooksQueryItem", "Unsupported operator for a date-and-time value.");
            }
            qbuff.append("<" + searchColumn + "_" + qualifier + ">");
            qbuff.append(StringUtil.formatDate(targetValue, "yyyy-MM-dd HH:mm:ss"));
            qbuff.append("</" + searchColumn + "_" + qualifier + ">\r\n");
            return;
        }
        // Other datatypes emit a plain element with the XML-escaped value. The operator is not
        // used here, so > and = produce the same element.
        qbuff.append("<" + searchColumn + ">");
        qbuff.append(StringHelper.escapeXml(targetValue));
        qbuff.append("</" + searchColumn + ">\r\n");
    }
}
