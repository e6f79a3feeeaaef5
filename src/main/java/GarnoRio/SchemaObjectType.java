package GarnoRio;

/** The kind of a schema object: a table, a view (a script with only a GET method) or a stored procedure. */
public enum SchemaObjectType {
	ST_TABLE,
	ST_VIEW,
	ST_STORED_PROCEDURE
}
