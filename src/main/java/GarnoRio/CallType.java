package GarnoRio;

/** What a script call of the connection is for: the script's info, table metadata, table data, connect, disconnect, or an operation. */
public enum CallType {
	CALL_INFO,
	CALL_TABLE_META,
	CALL_TABLE_DATA,
	CALL_CONNECT,
	CALL_DISCONNECT,
	CALL_OPERATION
}
