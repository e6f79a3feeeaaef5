/*
 * Writes a JSON document of the form {"d" : {"EntitySets" : [...]}} into the inherited buffer. The
 * header opens the objects and the array, each entry or error adds one array element, and the
 * footer closes everything. The footer must therefore come last, and entitySetCount decides where
 * commas go.
 */
package GarnoRio;

public class JsonEntitySetWriter extends AtomServiceWriter
{
	/**
	 * Elements written so far, errors included; a nonzero count means the next element needs a
	 * leading comma.
	 */
	private int entitySetCount = 0;

	@Override
	protected void writeServiceHeader(String serviceName, String path)
	{
		buffer.append("{\r\n");
		buffer.append("\"d\" : {\r\n");
		buffer.append("\"EntitySets\" : [\r\n");
	}
	@Override
	protected void writeCollectionEntry(String collectionName)
	{
		// Null names are skipped and add neither a comma nor a count.
		if (collectionName != null)
		{
			if (entitySetCount > 0)
			{
				buffer.append(", ");
			}
			buffer.append("\"").append(JsonFormat.escapeJson(collectionName)).append("\"");
			entitySetCount += 1;
		}
	}
	@Override
	protected void writeError(String code, String message)
	{
		// Errors go into the same array as objects.
		buffer.append(entitySetCount > 0 ? ", " : "").append("{\"rsb:ecode\":\"").append(JsonFormat.escapeJson(code))
			.append("\",\"rsb:emessage\":\"").append(JsonFormat.escapeJson(message)).append("\"}");
		entitySetCount += 1;
	}
	@Override
	protected void writeWorkspaceFooter()
	{
		buffer.append("\r\n]");
		buffer.append("\r\n}");
		buffer.append("\r\n}");
	}
	@Override
	protected String getContentType()
	{
		return "application/json;charset=utf-8";
	}
	@Override
	protected String getDataServiceVersion()
	{
		return "2.0";
	}
}
