package GarnoRio;

import java.sql.ResultSet;

/** Receives the changes written to a cache (the replication log of ReplicationLogFolder). */
public interface ReplicationListener {
	void fireBeginChangeSet(String tableName, CacheQueryInfo changeSet, boolean truncate) throws FunctionException;

	void fireEndChangeSet(String tableName, boolean commit);

	void fireInsert(String tableName, ResultSet row) throws Exception;

	void fireUpdate(String tableName, ResultSet row) throws Exception;

	void fireDelete(String tableName, ResultSet row) throws Exception;

	void fireInfo(int level, String message) throws FunctionException;
}
