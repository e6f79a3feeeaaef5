package GarnoRio;

/** The metadata row helpers under the name the result schema builder uses: QueryBuilder. */
public class SchemaNames extends QueryBuilder {
}
