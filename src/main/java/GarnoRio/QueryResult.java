package GarnoRio;

/** The result-set base under the name the metadata tables use: a BaseResultSet; the driver's result sets extend it. */
public abstract class QueryResult extends BaseResultSet {
}
