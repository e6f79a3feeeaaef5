package GarnoRio;

import java.sql.ResultSet;

/** The cache-database result under the factory's name: a MetaDataResult. */
public class FreshBooksCacheResultSet extends MetaDataResult {

	public FreshBooksCacheResultSet(CacheDatabase cache, ResultSet resultSet) {
		super(cache, resultSet);
	}
}
