/*
 * Builds an AtomPub service document describing one workspace and its collections, and streams it
 * out in pieces as the result-listener callbacks arrive. The first callback writes the XML
 * declaration, the opening service and workspace elements and the workspace title. Each
 * returnResult call adds one collection element, onResult closes the workspace and service, and
 * onError writes error elements instead. Text collects in a shared StringBuffer that each step
 * flushes to the output stream and then replaces, while headerWritten keeps the opening part from
 * being written twice. onComplete only sets response headers and writes no body.
 */
package GarnoRio;

import java.io.OutputStream;
import java.util.Vector;

public class AtomServiceWriter implements ResultListener {
    /**
     * Set by writeHeader and checked by onResult, onError and returnResult, so whichever of them
     * runs first writes the opening elements and the later ones do not repeat them.
     */
    private boolean headerWritten = false;
    /**
     * Holds only the text of the current step, because flushOutput replaces it with an empty
     * buffer after each successful write.
     */
    protected StringBuffer buffer = new StringBuffer();
    /**
     * When set, it takes precedence over the connector source's output stream in flushOutput.
     */
    public OutputStream outputStream = null;
    private static final String APP_NAMESPACE = "http://www.w3.org/2007/app";
    private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";
    private static final int ERROR_CODE = 501;
    /**
     * Each further level adds two spaces, so INDENT3 is six spaces, the depth used for titles
     * inside collection elements.
     */
    private static String INDENT = "  ";
    private static String INDENT2 = INDENT + INDENT;
    private static String INDENT3 = INDENT2 + INDENT;
    private static String INDENT4 = INDENT3 + INDENT;
    private static String INDENT5 = INDENT4 + INDENT;

    /**
     * If nothing was written yet, the header comes first, which yields a service with an empty
     * workspace.
     */
    public void onResult(ConnectorSource properties) throws FunctionException {
        if (!this.headerWritten) {
            this.writeHeader(properties);
        }
        this.writeWorkspaceFooter();
        this.flushOutput(properties);
    }

    public void onError(final ConnectorSource properties, final FunctionException ex) throws FunctionException {
        ResultNode collection = null;
        // Concatenating with an empty string turns a null message into the text "null" before it
        // reaches the encoder.
        final String message = "" + ex.getMessage();
        if (!this.headerWritten) {
            boolean reportStatus = false;
            final RequestSession session = SessionContext.current();
            if (session != null && reportStatus) {
                try {
                    session.getResponse().sendError(501, message);
                }
                catch (Exception ex2) {}
            }
            // Stores the error text on the feed information before the header is built from it;
            // this is skipped when no connector source is given.
            if (properties != null && collection == null) {
                collection = properties.getFeedInfo();
            }
            if (collection != null) {
                collection.set("rss:title", "Error code: " + ex.getMessage());
                collection.set("rss:description", "Error : " + ex.getMessage());
            }
            this.writeHeader(properties);
            this.headerWritten = true;
        }
        // The error elements land inside the already opened workspace, and this method writes no
        // closing tags after them.
        this.writeError(ex.getCode(), message);
        this.flushOutput(properties);
    }

    protected void writeError(final String code, final String message) {
        this.buffer.append("<rsb:ecode>" + ExceptionUtils.xmlEncode(code) + "</rsb:ecode>");
        this.buffer.append("<rsb:emessage>" + ExceptionUtils.xmlEncode(message) + "</rsb:emessage>");
    }

    public void onComplete(final ConnectorSource connectorSource) throws FunctionException {
        // Acts only when the source carries an "_httpheaders" node; the version gets a trailing
        // semicolon, giving "1.0;".
        if (connectorSource.getNode("_httpheaders") != null) {
            connectorSource.getNode("_httpheaders").set("Content-Type", this.getContentType());
            connectorSource.getNode("_httpheaders").set("DataServiceVersion", this.getDataServiceVersion() + ";");
        }
    }

    public void returnResult(final ConnectorSource properties, final ResultNode resultNode) throws FunctionException {
        if (!this.headerWritten) {
            this.writeHeader(properties);
        }
        boolean titleFound = false;
        String name = "";
        String prefix = "";
        if (resultNode != null) {
            // Scans attribute names in order and stops at the first whose part after the first
            // colon equals "title" in any case; for "rss:Title" the prefix is "rss" and the name
            // is "Title", which are rebuilt as "rss:Title" to read the value.
            final Vector<String> names = resultNode.getNames(null, false);
            for (int i = 0; i < names.size(); ++i) {
                name = names.elementAt(i);
                prefix = "";
                final int index = name.indexOf(':');
                if (index != -1) {
                    prefix = name.substring(0, index);
                    name = name.substring(index + 1);
                }
                if (name.equalsIgnoreCase("title")) {
                    titleFound = true;
                    break;
                }
            }
            // The title value serves as both the collection href and its title; when no such
            // attribute exists nothing is added, but the buffer is still flushed.
            if (titleFound) {
                writeCollectionEntry(resultNode.get(prefix.length() > 0 ? prefix + ":" + name : name));
            }
        }
        this.flushOutput(properties);
    }

    protected void writeServiceHeader(String title, final String href) {
        this.buffer.append("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>\r\n");
        this.buffer.append("<service xml:base=\"");
        // A missing title becomes "Default"; href is appended as given, and a null href appears as
        // the text "null" because StringBuffer appends null that way.
        if (title == null) {
            title = "Default";
        }
        this.buffer.append(href);
        this.buffer.append("\" ");
        this.buffer.append("xmlns:atom=\"http://www.w3.org/2005/Atom\" ");
        this.buffer.append("xmlns:app=\"http://www.w3.org/2007/app\" ");
        this.buffer.append("xmlns=\"http://www.w3.org/2007/app\">\r\n");
        this.buffer.append(INDENT + "<workspace>\r\n");
        this.buffer.append(INDENT2 + "<atom:title>" + ExceptionUtils.xmlEncode(title) + "</atom:title>\r\n");
    }

    /**
     * Both uses of s are XML-encoded, so characters such as & or quotes in a title stay inside the
     * attribute and element text.
     */
    protected void writeCollectionEntry(final String s) {
        this.buffer.append(INDENT2 + "<collection href=\"");
        this.buffer.append(ExceptionUtils.xmlEncode(s));
        this.buffer.append("\">\r\n");
        this.buffer.append(INDENT3 + "<atom:title>");
        this.buffer.append(ExceptionUtils.xmlEncode(s));
        this.buffer.append("</atom:title>\r\n");
        this.buffer.append(INDENT2 + "</collection>\r\n");
    }

    protected void writeWorkspaceFooter() {
        this.buffer.append(INDENT + "</workspace>\r\n</service>\r\n");
    }

    protected String getContentType() {
        return "application/xml;charset=utf-8";
    }

    protected String getDataServiceVersion() {
        return "1.0";
    }

    /**
     * Writes the bytes from Base64Codec.toBytes to the field stream, or to the source's output
     * when the field is null; with neither, the text is dropped but the buffer is still cleared.
     * Any failure is rethrown as a FunctionException and leaves the buffer unchanged.
     */
    private void flushOutput(final ConnectorSource connectorSource) throws FunctionException {
        try {
            byte[] array = null;
            OutputStream outputStream = this.outputStream;
            array = Base64Codec.toBytes(this.buffer.toString());
            if (outputStream == null && connectorSource.output != null) {
                outputStream = connectorSource.output;
            }
            if (outputStream != null) {
                outputStream.write(array);
                outputStream.flush();
            }
            this.buffer = new StringBuffer();
        }
        catch (Exception ex) {
            throw new FunctionException("rsb:atom_repsonse", "Unable to write an ATOM feed to the response stream.The write failed because of the following error." + CompressionException.describe(ex));
        }
    }

    /**
     * Marks the header as written first, then takes the title from "title" and the link from
     * "rss:link", replacing them with "odata:title" and "odata:link" when those are present.
     */
    private void writeHeader(final ConnectorSource properties) throws FunctionException {
        this.headerWritten = true;
        final ResultNode feed = properties.getFeedInfo();
        String title = feed.get("title");
        String link = feed.get("rss:link");
        if (feed != null && feed.get("odata:title") != null) {
            title = feed.get("odata:title");
        }
        if (feed != null && feed.get("odata:link") != null) {
            link = feed.get("odata:link");
            if (link == null) {
                link = "";
            }
            // keep the link only up to the .rsc resource
            final int index = link.indexOf(".rsc");
            // Only the odata link is cut, so "a/b.rsc/Orders?x=1" becomes "a/b.rsc/", and a link
            // without ".rsc" is kept whole.
            if (index > -1) {
                link = link.substring(0, index + 4) + "/";
            }
        }
        this.writeServiceHeader(title, link);
        // The header is flushed at once, so it reaches the stream before any collection entry.
        this.flushOutput(properties);
    }
}
