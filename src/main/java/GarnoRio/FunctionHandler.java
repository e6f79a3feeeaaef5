/*
 * Runs a SQL call that names a built-in function and streams its result rows back over the
 * protocol connection. execute parses the statement, fills in the default catalog, and dispatches
 * by name. Session and server queries run without a connection, three names produce no result, and
 * the rest first obtain a connection for the catalog. Rows are encoded with encodeRows; sendRecord
 * then writes the closing record, with the packet count when rows were sent.
 */
package GarnoRio;

class FunctionHandler extends RowWriter {
	private FunctionSpec functionSpec;

	public FunctionHandler(FunctionSpec functionSpec) {
		this.functionSpec = functionSpec;
	}

	@Override
	public void execute(ProtocolContext cn, SqlSource lspSql, Object[] parameters) throws ProtocolException {
		Metadata arm;
		// Parse failures surface as ProtocolException code 16, carrying the underlying message.
		try {
			arm = SqlSource.parse(lspSql.getSql());
		}catch(Exception e) {
			throw new ProtocolException(16, CompressionException.getMessageOf(e));
		}
		// A null or empty catalog takes functionSpec.defaultCatalog, which can itself be null.
		if(arm.catalog==null || arm.catalog.length()<=0) {
			arm.catalog = functionSpec.defaultCatalog;
		}

		ResultSetReader vdo = null;

		if(arm.matches(null, null, SystemFunctions.SESSION_INFO)) {
			vdo=SystemFunctions.sessionInfo(functionSpec.session);
		}
		else if(arm.matches(null, null, SystemFunctions.SERVER_HOST)) {
			vdo=SystemFunctions.serverHost();
		}
		else if(arm.matches(null, null, SystemFunctions.SERVER_PRODUCT)) {
			vdo=SystemFunctions.serverProduct();
		}
		else if(arm.matches(null, null, SystemFunctions.SERVER_VERSION)) {
			vdo=SystemFunctions.serverVersion();
		}
		else if(arm.matches(null, null, SystemFunctions.SYSTEM)) {
			vdo=SystemFunctions.system((ParameterValue[])parameters);
		}
		else if(arm.matches(null, null, SystemFunctions.DOCUMENTATION)) {
			vdo=SystemFunctions.documentation();
		}
		else if(arm.matches(null, null, SystemFunctions.IGNORED_FUNCTION)
			|| arm.matches(null, null, SystemFunctions.IGNORED_PROCEDURE)
			|| arm.matches(null, null, SystemFunctions.IGNORED_STATEMENT)) {
			// No result set for these.
		}
		else {
			// Reached only for connection-backed functions. A still-null catalog is reported as
			// missing before any connection is requested.
			if(arm.catalog == null) {
				throw new ProtocolException(16, Messages.missingCatalog);
			}
			FreshBooksConnection connection;
			try {
				connection = cn.getConnection(arm.catalog);
			}catch(Exception e) {
				throw new ProtocolException(16, CompressionException.getMessageOf(e));
			}
			if(arm.matches(null, null, SystemFunctions.DEPLOYED_COMPONENT_LOOKUP)) {
				vdo = SystemFunctions.deployedComponentLookup(connection, (ParameterValue[])parameters, functionSpec.options, arm);
			}
			else if(arm.matches(null, null, SystemFunctions.DEPLOYED_COMPONENT)) {
				vdo = SystemFunctions.deployedComponent(connection,(ParameterValue[])parameters, functionSpec.options, arm);
			}
			else if(arm.matches(null, null, SystemFunctions.DOUBLE_SIZE)) {
				vdo = SystemFunctions.doubleSize(connection, (ParameterValue[])parameters, arm);
			}
			else if(arm.matches(null, null, SystemFunctions.GET_REMOTE_DATA)) {
				vdo = SystemFunctions.getRemoteData(connection, (ParameterValue[])parameters, arm);
			}
			else if(arm.matches(null, null, SystemFunctions.MY_FUNCTION)) {
				vdo = SystemFunctions.myFunction(connection, (ParameterValue[])parameters, arm);
			}
			else if(arm.matches(null, null, SystemFunctions.COMPONENT_ID)) {
				vdo = SystemFunctions.componentId(connection, (ParameterValue[])parameters, arm);
			}
			else if(arm.matches(null, null, SystemFunctions.MONITOR_OBJECT)) {
				vdo = SystemFunctions.monitorObject(connection, functionSpec.settings, (ParameterValue[])parameters, arm);
			}
			else if(arm.matches(null, null, SystemFunctions.MONITOR_OBJECT_ALT)) {
				vdo = SystemFunctions.monitorObjectAlt(connection, functionSpec.settings, (ParameterValue[])parameters, arm);
			}
			else {
				// A name matching none of the branches above raises code 11, so a new function
				// needs its own branch here.
				throw new ProtocolException(11, Messages.unknownFunction(arm.name));
			}
		}
		OutputBuffer lob = new OutputBuffer();
		// Stays 0 when the function returns no result set, which makes sendRecord leave out the
		// packet-count field.
		int packetNumber = 0;
		if(vdo != null) {
			//Process each result.
			packetNumber = encodeRows(cn, vdo, lob, true);
		}
		// Skips the closing record once the connection is closed.
		if(!cn.isClosed()) {
			sendRecord(cn, lob, (short) 224, packetNumber);
		}
	}

	@Override
	protected void sendRecord(ProtocolContext cn, OutputBuffer lob, short type, int packetNumber) throws ProtocolException {
		if(packetNumber!=0) {
			writeBooleanFlag(cn,(short) 4, lob, false);
			NullLength.writeIntField(lob, functionSpec.capabilities, (short) 17, (short) 193, packetNumber);
		}
		NullLength.writeLength(lob, 0);
		NullLength.writeLongField(lob, functionSpec.capabilities, (short) 0, (short) 224, 0L);
		writeBooleanFlag(cn,(short) 4, lob, true);
	}


}
