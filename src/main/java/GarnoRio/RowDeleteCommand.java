/*
 * Builds and sends a delete request for one row. execute stores and initializes the context, reads
 * the "_input" values, writes a key column into the request body as an XML element, and hands the
 * request to the context with this object as the response handler. handleResponse then turns any
 * error value in the reply into an exception.
 */
package GarnoRio;

public class RowDeleteCommand extends ApiRequestBuilder implements RequestHandler, Operation {

  private ExecutionContext2 delegate;
  
  public RowDeleteCommand() {
    super();
  }
  
  public String getName() {
    return "";
  }
  
  public void execute(ExecutionContext2 delegate) throws ServiceException {
      this.delegate = delegate;

    initialize(this.delegate);

    ExecutionContext input = registry.getContext("_input");

    //Build Body Data
    StringBuilder b = new StringBuilder();
    String internalName;
    String columnName;
    boolean isKey;
    // The counter i gates the loop. It stays 0 until a key column with a non-null input value is
    // written, then becomes 1, so every later column is skipped. Only the first such key goes into
    // the body, and if no column qualifies the body is empty.
    int i = 0;
    for (ExecutionContext ci : columns) {
        if (i == 0) {
            internalName = ci.getValue("other:internalname");
            columnName = ci.getValue("ColumnName");
            isKey= StringUtil.toBoolean(ci.getValue("isKey"), false);            
            boolean isInputValid=false;
            if(input.getValue(columnName)!=null)isInputValid=true;
            if(isInputValid){
            if(isKey){
            i=i+1;
            b.append("<"+ internalName + ">");
            b.append(escapeXmlText(input.getValue(columnName)));
            b.append("</"+ internalName + ">");
            }
            }}
    }
    String method = "delete";    
    setRequest(method, b.toString());
    delegate.execute(new XmlGetOp(), row, this);
  }

    /**
     * Replaces the five XML special characters with entities, so "a<b&c" becomes "a&lt;b&amp;c".
     * The value must not be null.
     */
    private static String escapeXmlText(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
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

    public void handleResponse(ExecutionContext responseContext) throws ServiceException {
        // An empty or missing error value counts as success and nothing happens.
        if (!StringUtil.isEmpty(responseContext.getValue("error"))) {
            throw new ServiceException("Delete", responseContext.getValue("error"));
        }
    }


}
