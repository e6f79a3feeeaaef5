package GarnoRio;

import java.io.File;
import java.io.FileWriter;

/** AutoIndex=true: writes, under IndexLocation, the key columns of each table cached from a query (table.idx). */
public class AutoIndexer {
	private final String indexLocation;

	public AutoIndexer(String indexLocation, String location) {
		this.indexLocation = StringUtil.isAbsolutePath(indexLocation) || StringUtil.isEmpty(location) ? indexLocation
				: StringUtil.combinePath(StringUtil.getFolder(location), indexLocation);
	}

	public void Index(String table, CacheQueryInfo info) throws Exception {
		new File(indexLocation).mkdirs();
		FileWriter w = new FileWriter(new File(indexLocation, table + ".idx"));
		try {
			for (ExecutionContext c : info.columns) {
				if (QueryBuilder.isKeyColumn(c)) {
					w.write(QueryBuilder.getColumnName(c) + StringUtil.NEWLINE);
				}
			}
		} finally {
			w.close();
		}
	}
}
