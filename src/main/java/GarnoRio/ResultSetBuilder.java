package GarnoRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Builds the schema rows of a result set from the columns of a statement
 * and the cached column schema.
 */
public class ResultSetBuilder
{	
	/**
	 * Gets the rows for the result set.  This list may have fewer
	 * rows than the original dataset, as well as fewer columns than
	 * the original dataset.
	 */
	public List<Hashtable> rows;

	/**
	 * Used by the builder to keep a list of all columns that were
	 * added according to each row.
	 */
	List<String> addedColumns = new ArrayList<String>();

	private List<String> columnAliases = new ArrayList<String>();
	private List<String> columnSources = new ArrayList<String>();
	protected String[] columns;
	protected Statement2 source;
	private FreshBooksConnection context;
	private int rowCount = 0;

	/**
	 * 
	 * @param columns is a list of all column names in the document.
	 * @param schemaCache is a cache of all column schema.
	 * @param _source source statement
	 * @param _context is the connection context.
	 * @throws Exception on error
	 */
	public ResultSetBuilder(ColumnDescriptor[] columns,
			Hashtable<String, List<ExecutionContext>> schemaCache,
			Statement2 _source, FreshBooksConnection _context) throws Exception
	{
		this(columns, _context);
		source = _source;

		if(source instanceof SelectStatement)
			collectColumnSources(schemaCache);

		buildRows(schemaCache, source);
	}

	public ResultSetBuilder(ColumnDescriptor[] columns,
			List<ExecutionContext> schemaCache,
			FreshBooksConnection _context,
			Statement2 _source) throws Exception
	{
		this(columns, _context);
		source = _source;

		String flag = _context.getPropertyValue("ResultsIncludeSchema");
	   
		if(source != null && flag.equalsIgnoreCase("ColumnsOnly"))
		{
			Hashtable<String, List<ExecutionContext>> table = new Hashtable<String, List<ExecutionContext>>();
			table.put(source.tableName.toLowerCase(), schemaCache);
		
			if(source instanceof SelectStatement)
				collectColumnSources(table);
			
			buildRowsFrom(schemaCache, _source);
		}
		else
			buildAllRows(schemaCache);
	}

	/**
	 * 
	 * @param columns is a list of all column names in the document.
	 * @param _context is the connection context.
	 */
	public ResultSetBuilder(ColumnDescriptor[] columns,FreshBooksConnection _context)
	{
		this.columns = new String[columns.length];
		int index = 0;
		for(ColumnDescriptor cd: columns)
			this.columns[index++] = cd.name;
		
		context = _context;
	}

	/**
	 * Before we process the datasets, we want to collect the list of column 
	 * source dataset names for mapping purposes.
	 * If the source contains a *, we need to resolve the table name and rewrite
	 * the column expression so we can fetch the schema.
	 * @param schemaCache is a list of all schemas.
	 * @throws Exception on error
	 */
	private void collectColumnSources(Hashtable<String, List<ExecutionContext>> schemaCache)
	throws Exception
	{
		if(SchemaNames.shouldSkipColumnSources((SelectStatement)source))
			return;
		
		Hashtable<String, Integer> resolved = new Hashtable<String, Integer>();
		for(int i = 0; i < source.columns.size(); i++)
		{
			ColumnRef ce = source.columns.get(i);
			String datasetName = source.tableName;
			String columnSource = ce.name;
			
			int index = ce.name.lastIndexOf(".");
	    
			if(index > -1)
			{
				datasetName = ce.name.substring(0, index);
				columnSource = ce.name.substring(index + 1);
			}
			
			if(columnSource.equals("*"))
			{
				String dsName = ParameterResolver.resolveTableName(source, datasetName);
				if(resolved.containsKey(dsName.toLowerCase()))
					continue;
				
				resolved.put(dsName.toLowerCase(), 1);
				List<ExecutionContext> schemaList = schemaCache.get(dsName.toLowerCase());
				if(schemaList == null)
					throw new Exception("Unknown table [" + 
							datasetName + 
							"encountered.");
				
				// Got the dataset, now just collect all the columns.
				for(ExecutionContext rr: schemaList)
				{
					String targetName = SchemaNames.getTargetName(rr);
					columnSources.add(datasetName.toUpperCase() +
							"." +
							targetName.toUpperCase());
					columnAliases.add(targetName);
				}
			}
			else
			{
				columnAliases.add(StringUtil.isEmpty(ce.alias) ? ce.name : ce.alias);
				columnSources.add(ce.name.toUpperCase());
			}
		}
	}
    
	/**
	 * Goes through the list of columns in the data and checks against
	 * the schema cache.  If there is a matching column, then we are
	 * going to add it to the list of rows.
	 * @param schemaCache is a list of all schema (including virtual columns)
	 * @throws Exception on error
	 */
	private void buildRows(Hashtable<String, List<ExecutionContext>> schemaCache, Statement2 _source)
	throws Exception
	{
		rows = new ArrayList<Hashtable>();
		// A statement without a table (SELECT SCOPE_IDENTITY()) has only functions and constants.
		if(schemaCache.size() < 1 && _source.tableName.length() > 0)
			return;

		for(int i = 0; i < columns.length; i++)
			columns[i] = columns[i].toUpperCase();

		// If get deleted then get all ID columns.
		if(_source instanceof GetDeletedStatement)
		{
			String RowID = null;
			
			List<ExecutionContext> datasetRows = schemaCache.get(_source.tableName.toLowerCase());
			if(_source.columns.size() > 0)
			{
				for(ColumnRef expr : _source.columns)
				{
					for(ExecutionContext rr: datasetRows)
					{
						String key = rr.getValue("COLUMN_NAME");
						if(key.equalsIgnoreCase(expr.name))
						{
							addRow(key,
									key,
									columns,
									rows,
									rr);
							break;
						}					
					}
				}
			}
			else // go through row looking for key.
			{
				for(ExecutionContext rr: datasetRows)
				{	    	
					if (ParameterResolver.isTrue(rr.getValue("ISKEY")))
					{
						RowID = rr.getValue("COLUMN_NAME");
						addRow(RowID,
								RowID,
								columns,
								rows,
								rr);
					}
				}
			}
		}
		// if(*)
		else if(_source.columns.size() == 1 && _source.columns.get(0).name.equals("*"))
		{
			List<ExecutionContext> schemaList = schemaCache.get(_source.tableName.toLowerCase());
			for(ExecutionContext c: schemaList)
			{
				String key = c.getValue("COLUMN_NAME");
				addRow(key, key, columns, rows, c);
			}
		}
		else // if(constants, variables and column names)
		{
			for(int i = 0; i < columnAliases.size(); i++)
			{
				String managedName = columnAliases.get(i);
				String columnName = columnSources.get(i);
		
				// Create the virtual schema row.
				FunctionCall call = null;
				
				if(context != null)
					call = context.getFunction(managedName);
		
				if(call != null)
				{
					Formula rs = call.getFunction();
					String datatype = "";
					String max = "";
	    		
					if(context != null)
						max = context.getDefaultColumnSize() + "";
					else
						max = "2000";

					String scale = "6";
					
					if(rs instanceof NumericFormula)
					{
						NumericFormula nf = (NumericFormula)rs;
						if(nf.precision > 0)
							max = nf.precision + "";
						
						if(nf.scale >= 0)
							scale = nf.scale + "";
					}	   
	    		
					ExecutionContext rr = SchemaNames.createColumn(
							context.getCatalog(),
							context.getSchema(),
							source.tableName,
							columnName,
							max,
							rowCount,
							rs.dataType, 
							false,
							false,
							null,
							"This column is automatically generated and maps to the " + 
							"formula " + rs.expression, 
							null,
							scale,
							false,
							null,
							false);
	 
					addRow(managedName, columnName, columns, rows, rr);
				}
				else // Could be a channel variable or a constant
				{
					Token token = null;
					
					if(context != null)
						token = context.getConstant(managedName);
					
					if(token == null)
					{
						String datasetName = _source.tableName;
						int index = columnName.indexOf('.');

						if(index > -1)
						{
							String dsName = columnName.substring(0, index);
		    
							for(Map.Entry<String, String> entry: source.tables.entrySet())
							{
								String dsAlias = entry.getKey();
								String dsValue = entry.getValue();
			
								if(dsValue == null || dsValue.equals(""))
								{
									if(dsAlias.equalsIgnoreCase(dsName))
									{
										datasetName = dsAlias;
										columnName = columnName.substring(index + 1);
										break;
									}
								}
								else
								{
									boolean found = false;
									for(Map.Entry<String, String> e: source.aliases.entrySet())
									{
										if(e.getKey().equalsIgnoreCase(dsName))
										{
											datasetName = e.getValue();
											columnName = columnName.substring(index + 1);
											found = true;
											break;
										}
									}
									
									if(found)
										break;
								}
							}
						}
	    	
						List<ExecutionContext> rowList = schemaCache.get(
								datasetName.toLowerCase());
						for(int x = 0; x < rowList.size(); x++)
						{
							ExecutionContext r = rowList.get(x);
		    		
							String nm = r.getValue("COLUMN_NAME");
		    		
							if(nm.equalsIgnoreCase(columnName))
							{    	
								addRow(managedName, columnName, columns, rows, r);
								break;
							}
						}
						continue;
					}
					
					String datatype = "string";
					if(token.kind == TokenKind.Number)
					{
						try
						{
							Integer.parseInt(token.text);
							datatype = "int";
						}
						catch (Exception e)
						{
							datatype = "double";
						}
					}
					else if(token.kind == TokenKind.Bool)
						datatype = "bool";
					
					ExecutionContext rr = SchemaNames.createConstantColumnRow(context.getCatalog(),
	    				context.getSchema(),
	     				_source.tableName,
	    				columnName,
	    				rowCount,
	    				datatype,
	    				false,
	    				false,
	    				"This column ia automatically generated and maps to a constant.");
	    	
					addRow(managedName, columnName, columns, rows, rr);
				}
			}
		}

		rowCount = 0;

		for(ColumnRef expr : _source.columns)
		{
			String tmp = ParsedQuery.unqualify(expr.name);
			if(!addedColumns.contains(tmp.toUpperCase()) &&
					!tmp.equals("*") &&
					!addedColumns.contains(expr.name.toUpperCase()))
				throw ProviderException.create(400,
						"Column \"" + expr.name + "\" doesn't exist.");
		}
	}

	/**
	 * Goes through the list of columns in the data and checks against
	 * the schema cache.  If there is a matching column, then we are
	 * going to add it to the list of rows.
	 * @param schemaCache is a list of all schema (including virtual columns)
	 * @throws Exception if statement can't be processed.
	 */
	private void buildRowsFrom(List<ExecutionContext> schemaCache, Statement2 _source)
	throws Exception
	{
		rows = new ArrayList<Hashtable>();
		if(schemaCache.size() < 1)
			return;

		for(int i = 0; i < columns.length; i++)
			columns[i] = columns[i].toUpperCase();

		// If get deleted then get all ID columns.
		if(_source instanceof GetDeletedStatement)
		{
			String RowID = null;
			
			List<ExecutionContext> datasetRows = schemaCache;
			if(_source.columns.size() > 0)
			{
				for(ColumnRef expr : _source.columns)
				{
					for(ExecutionContext rr: datasetRows)
					{
						String key = rr.getValue("COLUMN_NAME");
						if(key.equalsIgnoreCase(expr.name))
						{
							addRow(key,
									key,
									columns,
									rows,
									rr);
							break;
						}					
					}
				}
			}
			else // go through row looking for key.
			{
				for(ExecutionContext rr: datasetRows)
				{	    	
					if (ParameterResolver.isTrue(rr.getValue("ISKEY")))
					{
						RowID = rr.getValue("COLUMN_NAME");
						addRow(RowID,
								RowID,
								columns,
								rows,
								rr);
					}
				}
			}
		}
		// if(*)
		else if(_source.columns.size() == 1 && _source.columns.get(0).name.equals("*"))
		{
			List<ExecutionContext> schemaList = schemaCache;
			for(ExecutionContext c: schemaList)
			{
				String key = c.getValue("COLUMN_NAME");
				addRow(key, key, columns, rows, c);
			}
		}
		else // if(constants, variables and column names)
		{
			for(int i = 0; i < columnAliases.size(); i++)
			{
				String managedName = columnAliases.get(i);
				String columnName = columnSources.get(i);
		
				// Create the virtual schema row.
				FunctionCall call = null;
				
				if(context != null)
					call = context.getFunction(managedName);
		
				if(call != null)
				{
					Formula rs = call.getFunction();
					String datatype = "";
					String max = "";
	    		
					if(context != null)
						max = context.getDefaultColumnSize() + "";
					else
						max = "2000";

					String scale = "6";
					
					if(rs instanceof NumericFormula)
					{
						NumericFormula nf = (NumericFormula)rs;
						if(nf.precision > 0)
							max = nf.precision + "";
						
						if(nf.scale >= 0)
							scale = nf.scale + "";
					}	   
	    		
					ExecutionContext rr = SchemaNames.createColumn(
							context.getCatalog(),
							context.getSchema(),
							source.tableName,
							columnName,
							max,
							rowCount,
							rs.dataType, 
							false,
							false,
							null,
							"This column is automatically generated and maps to the " + 
							"formula " + rs.expression, 
							null,
							scale,
							false,
							null,
							false);
	 
					addRow(managedName, columnName, columns, rows, rr);
				}
				else // Could be a channel variable or a constant
				{
					Token token = null;
					
					if(context != null)
						token = context.getConstant(managedName);
					
					if(token == null)
					{
						String datasetName = _source.tableName;
						int index = columnName.indexOf('.');

						if(index > -1)
						{
							String dsName = columnName.substring(0, index);
		    
							for(Map.Entry<String, String> entry: source.tables.entrySet())
							{
								String dsAlias = entry.getKey();
								String dsValue = entry.getValue();
			
								if(dsValue == null || dsValue.equals(""))
								{
									if(dsAlias.equalsIgnoreCase(dsName))
									{
										datasetName = dsAlias;
										columnName = columnName.substring(index + 1);
										break;
									}
								}
								else
								{
									boolean found = false;
									for(Map.Entry<String, String> e: source.aliases.entrySet())
									{
										if(e.getKey().equalsIgnoreCase(dsName))
										{
											datasetName = e.getValue();
											columnName = columnName.substring(index + 1);
											found = true;
											break;
										}
									}
									
									if(found)
										break;
								}
							}
						}
	    	
						List<ExecutionContext> rowList = schemaCache;
						for(int x = 0; x < rowList.size(); x++)
						{
							ExecutionContext r = rowList.get(x);
		    		
							String nm = r.getValue("COLUMN_NAME");
		    		
							if(nm.equalsIgnoreCase(columnName))
							{    	
								addRow(managedName, columnName, columns, rows, r);
								break;
							}
						}
						continue;
					}
					
					String datatype = "string";
					if(token.kind == TokenKind.Number)
					{
						try
						{
							Integer.parseInt(token.text);
							datatype = "int";
						}
						catch (Exception e)
						{
							datatype = "double";
						}
					}
					else if(token.kind == TokenKind.Bool)
						datatype = "bool";
					
					ExecutionContext rr = SchemaNames.createConstantColumnRow(context.getCatalog(),
	    				context.getSchema(),
	     				_source.tableName,
	    				columnName,
	    				rowCount,
	    				datatype,
	    				false,
	    				false,
	    				"This column ia automatically generated and maps to a constant.");
	    	
					addRow(managedName, columnName, columns, rows, rr);
				}
			}
		}

		rowCount = 0;

		for(ColumnRef expr : _source.columns)
		{
			String tmp = ParsedQuery.unqualify(expr.name);
			if(!addedColumns.contains(tmp.toUpperCase()) &&
					!tmp.equals("*") &&
					!addedColumns.contains(expr.name.toUpperCase()))
				throw ProviderException.create(400,
						"Column \"" + expr.name + "\" doesn't exist.");
		}
	}

	/**
	 * Converts the source list of schack columns into a list of Hashtable
	 * rows that can be used by the driver. It maps up column names
	 * @param sourceList is the list of schema rows to convert.
	 * @throws ServiceException on error
	 */
	private void buildAllRows(List<ExecutionContext> sourceList) throws ServiceException
	{
		rows = new ArrayList<Hashtable>();
		if(sourceList.size() < 1)
		return;
	
		// Convert column names to upper case.
		for(int i = 0; i < columns.length; i++)
			columns[i] = columns[i].toUpperCase();
	
		// Go through all of the schack columns and populate the map
		for(ExecutionContext rr: sourceList)
		{
			Hashtable<String, String> tbl = new Hashtable<String, String>();
	  
			for(String key: columns)
			{
				// Has to be in the table.
				if(key.equalsIgnoreCase("COLUMN_NAME"))
					tbl.put(key.toUpperCase(), rr.getValue(key));
				else
				{
					String value = rr.getValue(key);
					if(value != null)
						tbl.put(key.toUpperCase(), value);
				}
			}
			
			rows.add(tbl);
		}
	}

	/**
	 * Used to add a row that exists in the schema cache.
	 * @param managedName is the alias or column.
	 * @param columnName is the column name in the live metadata
	 * @param columns is a list of columns in the resulting statement
	 * @param rows is an array list to write to.
	 * @param rr is the ExecutionContext for the column
	 */
	private void addRow(String managedName, 
			String columnName, 
			String[] columns,
			List<Hashtable> rows,
			ExecutionContext rr) throws ServiceException
	{
		if(!addedColumns.contains(columnName.toUpperCase()))
			addedColumns.add(columnName.toUpperCase());
	
		Hashtable<String, String> r = new Hashtable<String, String>();
		for(String hdr: columns)
		{
			if(hdr.equalsIgnoreCase("COLUMN_NAME") ||
					hdr.equalsIgnoreCase("ColumnName"))
				r.put(hdr, managedName);
			else
			{
				String value = rr.getValue(hdr);
				
				if(value != null)
					r.put(hdr, rr.getValue(hdr));
			}
		}
		
		rows.add(r);
		rowCount++;
  	}

	/**
	 * Looks for the alias in the resolved table.
	 * @param columnName is the name of the virtual column
	 * @return the real column name or the same value provided.
	 */
	protected String resolveColumn(String columnName)
	{
		for(int i = 0; i < columnAliases.size(); i++)
		{
			if(columnAliases.get(i).equalsIgnoreCase(columnName))
				return columnSources.get(i);
		}
		return columnName;
	}
}
