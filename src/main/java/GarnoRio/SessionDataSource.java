package GarnoRio;

import java.util.Vector;

/** Where an engine session gets table rows from (ConnectorSource.dataSource): now, or later to a listener. */
interface SessionDataSource {
	void listen(String tableName, ResultNode query, VectorHandler listener) throws FunctionException;

	Vector fetch(String tableName, ResultNode query) throws FunctionException;
}
