package GarnoRio;

/** ProcedureCall under the name the query handler's dispatch uses. */
class PreparedCall extends ProcedureCall {
	PreparedCall(QueryParser parser) throws Exception {
		super(parser);
	}
}
