package GarnoRio;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Helpers for evaluating SQL column expressions.
 */
public class ExpressionEvaluator {
	/**
	 * Evaluates and returns the result of the ColumnExpression
	 * {@link #evaluate(ColumnExpression,List,List,String)} method that treats
	 * the resulting object as a String.
	 * 
	 * @param expr   The expression to evaluate.
	 * @param params The list of parameters and local variables to check.
	 * @return The value of the expression as a String.
	 */
	public static String evaluateString(ColumnExpression expr,List<ColumnValue> params) 
			throws FunctionException {
		return (String) evaluate(expr,params,null,null);
	}
	
	/**
	 * Evaluates and returns the result of the ColumnExpression
	 * {@link #evaluate(ColumnExpression,List,List, String)} method and returns
	 * the result as an Object without converting the resulting type to string.
	 * 
	 * @param expr   The expression to evaluate.
	 * @param params The list of parameters and local variables to check.
	 * @param tableSchema The schema containing the columnName and the corresponding datatypes; can be null.
	 * @return The value of the expression.
	 */
	public static Object evaluateObject(ColumnExpression expr, List<ColumnValue> params, List<ExecutionContext> tableSchema) 
			throws FunctionException {
		return evaluate(expr, params, tableSchema, null);
	}
	
	/**
	 * Evaluates and returns the result of the ColumnExpression entity.
	 * Performs formatting based on the table schema, if tableSchema is non null.
	 * 
	 * @param expr   The expression to evaluate.
	 * @param params The list of parameters and local variables to check; can be null.
	 * @param tableSchema  The schema containing the columnName and the corresponding datatypes; can be null.
	 * @param format The date format to use; can be null.
	 * @return The value of the expression evaluated; can be null.
	 */
	public static Object evaluate(ColumnExpression expr, List<ColumnValue> params, List<ExecutionContext> tableSchema, String format)
			throws FunctionException 
	{
		Hashtable<String, String> schema = new Hashtable<String, String>();
		
		if (tableSchema != null) {
			
			for (int i=0;i<tableSchema.size();i++)
				schema.put(tableSchema.get(i).getValue("columnname"), tableSchema.get(i).getValue("datatype"));
			
			// Validate named column ref
			if (!schema.containsKey(expr.left.text))
	 			throw new FunctionException("SQLParserUtil", "Invalid column name: " + expr.left.text + ". Column not found in the table schema.");
		}
		
		String exprValue = expr.right.text;
		
		if (expr.right.isParameter() && params != null) 
		{
			// If parameter, get the parameter value
			ColumnValue param = ParameterResolver.findParameter(params, expr.right.text);
			if (param != null && param.value != null) {
				if (tableSchema == null || param.dataType.toLowerCase().equals("string"))
				{
					// Formatting NOT required.
					exprValue = param.value.toString();
				}
				else
				{
					// Formatting required.
					String pvalue = param.value.toString();
					String colType = schema.get(expr.left.text);
					
					// The parameter value is converted to the column type.
					return ParameterResolver.convert(pvalue, colType, format);
				}
			}
		}
		
		String literalValue = exprValue;		
		// Trim leading/end quotes if literal
		if ((exprValue.startsWith("'") && exprValue.endsWith("'"))
				|| (exprValue.startsWith("\"") && exprValue.endsWith("\"")))
			literalValue = exprValue.substring(1,exprValue.length()-1);
		
		// Formatting required.
		String colType = schema.get(expr.left.text);
		
		Object formattedValue = ParameterResolver.convert(literalValue, colType, format);
		
		return formattedValue;
	}	
	
	/**
	 * Collects the list of columns (as Strings) in a FunctionExpression in
	 * the order encountered in a depth-first traversal.
	 * @param expr The expression entity to scan for function expressions.
	 * @return The list of column name string in the expression.
	 * @throws FunctionException When a function expression object is in error.
	 */
	public static String[] collectColumns(FunctionExpression expr) throws FunctionException
	{
		Vector<String> list = new Vector<String>();
		Hashtable<String, String> uniqueNames = new Hashtable<String, String>();
		collectColumnsInto(expr, uniqueNames, list);
		String[] columnList = (String[]) list.toArray(new String[list.size()]);
		return columnList; 
	}
	
	private static void collectColumnsInto(FunctionExpression func,
		    Hashtable<String, String> uniqueNames, Vector<String> listOfColumns) 
			throws FunctionException
	{
		// Check if empty argument list.
		if(func == null || func.arguments == null) return;

		for(Object arg : func.arguments){
			if (arg instanceof FunctionExpression)
				collectColumnsInto((FunctionExpression)arg, uniqueNames, listOfColumns);
			else if (arg instanceof ColumnRef) {
				ColumnRef colRef = (ColumnRef)arg;
				
				if (colRef.kind == ColumnKind.Column) 	{
					String fullColName = colRef.name;
					if (!StringUtil.isNullOrEmpty(fullColName)) {
						String uniqueName = fullColName.toUpperCase();
						if (!uniqueNames.containsKey(uniqueName)) {
							uniqueNames.put(uniqueName, fullColName);
							listOfColumns.add(fullColName);
						}
					}
				}
			}
		}
	}
}
