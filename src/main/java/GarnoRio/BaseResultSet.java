package GarnoRio;

/** The result-set base under the name QueryResultSet and the caches use: a PreparedQuery. */
public abstract class BaseResultSet extends PreparedQuery {
}
