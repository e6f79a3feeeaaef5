/*
 * Builds an OData EDMX metadata document as text and writes it to a stream in pieces. The first
 * returnResult or onResult call writes the XML declaration and opens the Edmx, DataServices and
 * Schema elements. Each returnResult then adds either an EntityType, which is flushed at once, or
 * a FunctionImport, which is held in entityXml. onResult must come last: it wraps the held entries
 * in an EntityContainer, closes every open element and flushes. Each flush empties the buffer, so
 * only new text goes out.
 */
package GarnoRio;

import java.io.OutputStream;
import java.util.Vector;

public class ODataMetadataWriter implements ResultListener {
	private static String edmxVersion = "1.0";
	private static String NS_EDMX = "http://schemas.microsoft.com/ado/2007/06/edmx";
	private static String NS_DATASERVICES = "http://schemas.microsoft.com/ado/2007/08/dataservices";
	private static String NS_METADATA = "http://schemas.microsoft.com/ado/2007/08/dataservices/metadata";
	private static String NS_EDM = "http://schemas.microsoft.com/ado/2007/05/edm";
	private static String INDENT1 = "  ";
	private static String INDENT2 = INDENT1 + INDENT1;
	private static String INDENT3 = INDENT2 + INDENT1;
	private static String INDENT4 = INDENT3 + INDENT1;
	private static String INDENT5 = INDENT4 + INDENT1;

	private static final int HTTP_SERVER_ERROR = 500;
	private static final int HTTP_BAD_REQUEST = 400;
	// buffer used to contain the xml that will be written to the response stream
	private StringBuffer buffer = new StringBuffer();

	// indicator of whether the Xml header has already been written to the buffer
	private boolean headerWritten = false;

	// indicates whether or not we could return a server-side error to the client, or need to return a generic bad
	// request.
	private boolean serverError = false;

	// outputstream used to write the returned ATOM to the response.
	public OutputStream outputStream = null;

	private ResultNode sourceNode = null;
	/**
	 * Holds the EntitySet and FunctionImport entries gathered over returnResult calls, because
	 * they must sit inside the EntityContainer that onResult writes after all entity types.
	 */
	private String entityXml = "";
	/**
	 * Set by writeHeader from the result node. The Schema namespace, every qualified type name and
	 * the container element use it, so it is only meaningful after the header is written.
	 */
	private String containerName = "";

	String namespacePrefix = "";

	FunctionException lastError = null;


	/**
	 * Sets headerWritten before anything can fail, so a failed header is not retried. Errors go to
	 * onError instead of being thrown, and the buffer then gets no header.
	 */
	private void writeHeader(ConnectorSource source) {
		headerWritten = true;
		String metaDataXML = "";
		try {
			if (sourceNode == null)
				sourceNode = source.getResultNode();
			if (source.getObject("_httpheaders") != null) {
				source.getObject("_httpheaders").set("Content-Type", "application/xml;charset=utf-8");
			}

			// With a null or empty odata:container attribute the name falls back to DataServiceDB,
			// giving the Schema namespace InternalDataServiceDBSchema.
			containerName = sourceNode.getAttribute("odata:container");
			if (containerName == null || containerName.length() <= 0) {
				containerName = "DataServiceDB";
			}

			metaDataXML = metaDataXML + "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>\r\n";
			metaDataXML = metaDataXML + "<edmx:Edmx Version=\"" + edmxVersion + "\" xmlns:edmx=\"" + NS_EDMX + "\">\r\n";
			metaDataXML = metaDataXML + INDENT1 + "<edmx:DataServices xmlns:m=\"" + NS_METADATA
					+ "\" m:DataServiceVersion=\"2.0\">\r\n";
			metaDataXML = metaDataXML + INDENT2 + "<Schema Namespace=\"" + "Internal" + containerName
					+ "Schema" + "\"" + " xmlns:d=\"" + NS_DATASERVICES + "\" xmlns:m=\"" + NS_METADATA
					+ "\" xmlns=\"" + NS_EDM + "\">\r\n";

			buffer.append(metaDataXML);

		} catch (FunctionException exo) {
			onError(source, exo);
		}
	}

	public void onComplete(ConnectorSource source) throws FunctionException {

	}


	public void onResult(ConnectorSource source) throws FunctionException {
		if (!headerWritten) {
			writeHeader(source);
		}

		buffer.append(INDENT3 + "<EntityContainer Name=\"" + containerName + "\" m:IsDefaultEntityContainer=\"true\">\r\n");
		buffer.append(entityXml);
		buffer.append(INDENT3 + "</EntityContainer>\r\n");
		buffer.append(INDENT2 + "</Schema>\r\n");
		buffer.append(INDENT1 + "</edmx:DataServices>\r\n</edmx:Edmx>\r\n");

		flush(source);
	}

	public void onError(ConnectorSource source, FunctionException exo) {
		RequestSession httpContext = SessionContext.current();
		try {
			// A status of 400 or more means an error was already sent, so only the first failure
			// sets the status. serverError picks 500 over 400, and the exception message becomes
			// the error text; any failure while reporting is ignored.
			if (httpContext.getResponse().getStatus() < 400) {
				if (serverError) {
					httpContext.getResponse().sendError(HTTP_SERVER_ERROR, exo.getMessage());
				} else {
					httpContext.getResponse().sendError(HTTP_BAD_REQUEST, exo.getMessage());
				}
			}
			httpContext.getResponse().flush();
		} catch (Exception acx) {
		}
	}

	/**
	 * Builds one Property element from column metadata; isKey and dataType must be non-null
	 * because both are lowercased. A key column is non-nullable, and a null or empty size becomes
	 * MaxLength Max.
	 */
	private String propertyXml(String columnName, String dataType, String columnSize, String isKey) {
		String propertyxml = "";
		String maxLength = columnSize;
		String isNullable = "true";
		if (ExceptionUtils.isNullOrEmpty(columnSize)) {
			maxLength = "Max";
		}

		if (isKey.toLowerCase().equals("true")) {
			isNullable = "false";
		}
		propertyxml = "\t" + "<Property Name=\"" + columnName + "\" " + "Type=\"";
		dataType = dataType.toLowerCase().trim();
		// Formatting of the property element depends on the data type
		if (dataType.startsWith("date") || dataType.startsWith("datetime")) {
			propertyxml += "Edm.DateTime\" Nullable=\"" + isNullable + "\"";
		} else if (dataType.startsWith("int") || dataType.startsWith("integer")) {
			propertyxml += "Edm.Int32\" Nullable=\"" + isNullable + "\"";
		} else if (dataType.startsWith("double")) {
			propertyxml += "Edm.Double\" Nullable=\"" + isNullable + "\"";
		} else if (dataType.startsWith("bool") || dataType.startsWith("boolean")) {
			propertyxml += "Edm.Boolean\"";
		} else if (dataType.startsWith("decimal")) {
			propertyxml += "Edm.Decimal\"";
		} else {
			propertyxml += "Edm.String\" Nullable=\"" + isNullable + "\" MaxLength=\"" + maxLength + "\" ";
			propertyxml += "FixedLength=\"false\" ";
		}
		propertyxml += "/>\r\n";
		return propertyxml;
	}
	
	/**
	 * A result node becomes a FunctionImport only when its odata:type is exactly "action", and an
	 * EntityType otherwise; the header is written first if no earlier call wrote it.
	 */
	public void returnResult(ConnectorSource source, ResultNode result) throws FunctionException {
		if (!headerWritten) {
			writeHeader(source);
		}
		String isAction = result.getAttribute("odata:type");
		if (isAction != null && isAction.equals("action")) {
			writeFunctionImport(source, result);
		} else
			writeEntityType(source, result);
	}

	private void writeEntityType(ConnectorSource source, ResultNode result) throws FunctionException {
		Vector<String> columnsumn = result.getAttributeValues("odata:cname", false);
		String tableName = result.getAttribute("odata:table");
		String isNullable = "";
		String allKeys = "";
		String columnsXML = "";

		// A node without odata:cname values adds nothing, not even an EntitySet.
		if (columnsumn == null)
			return;

		// create the entity type
		String header = "";
		// The EntitySet names its type qualified by the schema namespace; for example, container
		// Sales and table Orders give InternalSalesSchema.Orders.
		entityXml += INDENT4 + "<EntitySet Name=\"" + tableName + "\" EntityType=\"" + "Internal"
				+ containerName + "Schema" + "." + tableName + "\" />\r\n";
		for (int i = 0; i < columnsumn.size(); i++) {
			String columnName = ExceptionUtils.cleanName(columnsumn.get(i));
			// Column attributes are parallel lists read at the same index, so odata:iskey,
			// odata:cdatatype and odata:csize each need at least as many values as odata:cname.
			String isKey = (String) result.getAttributeValues("odata:iskey", false).elementAt(i);
			String dataType = (String) result.getAttributeValues("odata:cdatatype", false).elementAt(i);
			String columnSize = (String) result.getAttributeValues("odata:csize", false).elementAt(i);
			if (isKey.toLowerCase().equals("true")) {
				allKeys += INDENT5 + "<PropertyRef Name=\"" + columnName + "\" />\r\n";
			}

			columnsXML += propertyXml(columnName, dataType, columnSize, isKey);
		}

		header = INDENT3 + "<EntityType Name=\"" + tableName + "\">\r\n";
		header = header + INDENT4 + "<Key>\r\n";
		header = header + allKeys;
		header = header + INDENT4 + "</Key>\r\n";

		String metaDataXML = header + columnsXML;
		metaDataXML = metaDataXML+INDENT3 + "</EntityType>\r\n";
		buffer.append(metaDataXML);
		flush(source);
	}

	private void writeFunctionImport(ConnectorSource source, ResultNode result) throws FunctionException {
		Vector<String> columnsumn = result.getAttributeValues("odata:pname", false);
		String actionName = result.getAttribute("odata:action");
		if (columnsumn == null)
			return;
		Vector<String> ouputColumnsumn = new Vector<String>();
		StringBuilder parameters = new StringBuilder();
		for (int i = 0; i < columnsumn.size(); i++) {
			String paramName = columnsumn.get(i);
			String isRequired = (String) result.getAttributeValues("odata:prequired", false).elementAt(i);
			String mode = (String) result.getAttributeValues("odata:pmode", false).elementAt(i);
			// Only input parameters become Parameter elements, all typed Edm.String and
			// non-nullable when odata:prequired is true. Output parameters are collected for the
			// return type, and any other mode is skipped; each odata:pmode value must be non-null.
			if (mode.equalsIgnoreCase("input")) {
				parameters.append(INDENT5 + "<Parameter Name=\"" + paramName + "\"" + " Type=\"Edm.String\" Mode=\"In\" ");
				if (isRequired != null && isRequired.equalsIgnoreCase("true"))
					parameters.append("Nullable=\"false\" ");
				parameters.append("/>\r\n");
			} else if (mode.equalsIgnoreCase("output")) {
				ouputColumnsumn.add(paramName);
			}
		}

		// write the function import entry
		entityXml += INDENT4 + "<FunctionImport Name=\"" + actionName + "\" ";
		if (ouputColumnsumn.size() > 0) {
			// Outputs give a ReturnType over a ComplexType of string properties; for example,
			// action Sync with outputs id and status yields
			// Collection(InternalDataServiceDBSchema.SyncOutput). The ComplexType goes to the
			// buffer and reaches the stream with the next flush.
			entityXml += "ReturnType=\"Collection(" + "Internal" + containerName + "Schema" + "."
					+ actionName + "Output" + ")\"";

			StringBuilder builder = new StringBuilder("<ComplexType Name=\"" + actionName + "Output" + "\">");
			for (int i = 0; i < ouputColumnsumn.size(); i++) {
				builder.append("<Property Name=\"" + ouputColumnsumn.get(i) + "\" Type=\"Edm.String\"/>");
			}
			builder.append("</ComplexType>");
			buffer.append(builder.toString());
		}
		entityXml += ">\r\n";
		entityXml += INDENT5 + parameters.toString();
		entityXml += INDENT4 + "</FunctionImport>\r\n";
	}

	/**
	 * Passes the buffered text through Base64Codec.toBytes and writes it to the outputStream
	 * field, or to source.output when that field is unset, then empties the buffer even if no
	 * stream was found. Any failure is rethrown as a FunctionException with code rsb:ds_response.
	 */
	private void flush(ConnectorSource source) throws FunctionException {
		try {
			Object targetStream = null;
			OutputStream os = this.outputStream;

			byte[] abx = Base64Codec.toBytes(buffer.toString());
			if (os == null && source.output != null) {
				os = source.output;
			}

			if (os != null) {
				os.write(abx);
				os.flush();
			}

			buffer = new StringBuffer();
		} catch (Exception zex) {
			throw new FunctionException(
					"rsb:ds_response",
					"Unable to write an ATOM feed to the response stream.The write failed because of the following error."
							+ CompressionException.describe(zex));
		}
	}

}
