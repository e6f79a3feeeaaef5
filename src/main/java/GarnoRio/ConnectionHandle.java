package GarnoRio;

/** The JDBC connection as the statement constructors take it (BaseConnection implements it). */
public interface ConnectionHandle extends java.sql.Connection {
}
