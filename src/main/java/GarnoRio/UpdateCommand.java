/*
 * Turns the caller's input values into an XML update body and sends it. execute walks the column
 * descriptions and emits an element named by the internal name of each column present in the
 * "_input" item. It refuses values for read-only columns that are not keys, passes the body to
 * setRequest under "update", then executes XmlGetOp with this object as handler. handleResponse
 * turns an error value in the reply into a FunctionException.
 */
package GarnoRio;

public class UpdateCommand extends ApiRequestBuilder implements RequestHandler, Operation {

    private ExecutionContext2 request;

    public String getName() {
        return "";
    }

    public void execute(ExecutionContext2 request) throws FunctionException {
        this.request = request;

        initialize(request);

        ExecutionContext input = registry.getItem("_input");

        // Build some XML
        StringBuilder b = new StringBuilder();

        String itemName = request.getAttribute("itemName");
        b.append("<");
        b.append(itemName);
        b.append(">");
        for (ExecutionContext col : columns) {

            String internalName = col.getValue("other:internalName");
            String columnName = col.getValue("ColumnName");
            boolean isReadOnly = StringUtil.toBoolean(col.getValue("IsReadOnly"), false);
            boolean isKey = StringUtil.toBoolean(col.getValue("IsKey"), false);

            boolean exists = false;

            // A column counts as supplied only when the input has a non-null value for its column
            // name; absent columns are left out of the update.
            if (input.getValue(columnName) != null) {
                exists = true;
            }
            // Key columns pass even when read-only; any other read-only column with a value stops
            // the whole update before anything is sent.
            if (exists && isReadOnly && !isKey) {
                throw new FunctionException("Update", "Column " + columnName + " is read-only.");
            }

            if (exists) {
                b.append("<" + internalName + ">");
                b.append(escapeXml(input.getValue(columnName)));
                b.append("</" + internalName + ">");
            }
        }
        b.append("</");
        b.append(itemName);
        b.append(">");
        setRequest("update", b.toString());

        request.execute(new XmlGetOp(), row, this);
    }

    /**
     * Replaces the five XML special characters with entities, so a<b&c becomes a&lt;b&amp;c; s
     * must not be null, which execute ensures by escaping only supplied values.
     */
    private static String escapeXml(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void handleResponse(ExecutionContext response) throws FunctionException {
        // Any non-empty error value in the response fails the update with that message.
        if (!StringUtil.isNullOrEmpty(response.getValue("error"))) {
            throw new FunctionException("Update", response.getValue("error"));
        }
    }
}
