package GarnoRio;

/** The _query values under the name the FreshBooks query builder extends: QueryPropertyProvider. */
public class ItemResolver extends QueryPropertyProvider {
}
