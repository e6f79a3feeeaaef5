/*
 * Holds the names of the twenty columns in a procedure-column result and a matching
 * ColumnDescriptor array that lists them in a fixed order with two numeric settings each. Code
 * that builds or reads such results can use the constants by name and the array by position.
 */
package GarnoRio;

public class ProcedureColumnNames
{
	/**
	 * Each constant is used exactly once in COLUMN_DESCRIPTORS below, in the same order as
	 * declared.
	 */
	public static final String PROCEDURE_CAT_COLUMN = "PROCEDURE_CAT";
	public static final String PROCEDURE_SCHEM_COLUMN = "PROCEDURE_SCHEM";
	public static final String PROCEDURE_NAME_COLUMN = "PROCEDURE_NAME";
	public static final String	COLUMN_NAME_COLUMN = "COLUMN_NAME";
	public static final String COLUMN_TYPE_COLUMN = "COLUMN_TYPE";
	public static final String DATA_TYPE_COLUMN = "DATA_TYPE";
	public static final String TYPE_NAME_COLUMN = "TYPE_NAME";
	public static final String PRECISION_COLUMN = "PRECISION";
	public static final String LENGTH_COLUMN = "LENGTH";
	public static final String SCALE_COLUMN = "SCALE";
	public static final String RADIX_COLUMN = "RADIX";
	public static final String NULLABLE_COLUMN = "NULLABLE";
	public static final String REMARKS_COLUMN = "REMARKS";
	
	/**
	 * These seven columns follow REMARKS in the descriptor array, occupying positions 13 through
	 * 19.
	 */
	public static final String COLUMN_DEF_COLUMN = "COLUMN_DEF";
	public static final String SQL_DATA_TYPE_COLUMN = "SQL_DATA_TYPE";
	public static final String SQL_DATETIME_SUB_COLUMN = "SQL_DATETIME_SUB";
	public static final String CHAR_OCTET_LENGTH_COLUMN = "CHAR_OCTET_LENGTH";
	public static final String ORDINAL_POSITION_COLUMN = "ORDINAL_POSITION";
	public static final String IS_NULLABLE_COLUMN = "IS_NULLABLE";	
	public static final String SPECIFIC_NAME_COLUMN = "SPECIFIC_NAME";

	// Column descriptors for procedure columns
	public static ColumnDescriptor[] COLUMN_DESCRIPTORS = null;
	/**
	 * The array is built once when the class is initialised, so it is ready before any static
	 * access to COLUMN_DESCRIPTORS.
	 */
	static
	{
		// Array position is the column order, e.g. PROCEDURE_CAT is index 0, REMARKS index 12 and
		// SPECIFIC_NAME index 19; inserting an entry shifts every later index. Each entry gives a
		// column name and two numbers, and PRECISION shares its third argument 12 with the
		// name-like columns while LENGTH uses 4.
		COLUMN_DESCRIPTORS  = new ColumnDescriptor[] 
		{ 
			new ColumnDescriptor(PROCEDURE_CAT_COLUMN, 255, 12), 
			new ColumnDescriptor(PROCEDURE_SCHEM_COLUMN, 255, 12),   	
			new ColumnDescriptor(PROCEDURE_NAME_COLUMN, 512, 12 ),
			new ColumnDescriptor(COLUMN_NAME_COLUMN, 512, 12), 
			new ColumnDescriptor(COLUMN_TYPE_COLUMN, 12, 4), 
			new ColumnDescriptor(DATA_TYPE_COLUMN, 12, 4), 
			new ColumnDescriptor(TYPE_NAME_COLUMN, 32, 12), 
			new ColumnDescriptor(PRECISION_COLUMN, 12, 12), 
			new ColumnDescriptor(LENGTH_COLUMN , 32 , 4) ,
			new ColumnDescriptor(SCALE_COLUMN, 5, 4),                
			new ColumnDescriptor(RADIX_COLUMN , 5, 4),
			new ColumnDescriptor(NULLABLE_COLUMN, 5, 4),
			new ColumnDescriptor(REMARKS_COLUMN, 512, 12),
			new ColumnDescriptor(COLUMN_DEF_COLUMN, 255, 12),
			new ColumnDescriptor(SQL_DATA_TYPE_COLUMN, 12, 4),
			new ColumnDescriptor(SQL_DATETIME_SUB_COLUMN, 32, 4),
			new ColumnDescriptor(CHAR_OCTET_LENGTH_COLUMN , 12, 4),
			new ColumnDescriptor(ORDINAL_POSITION_COLUMN, 12, 4),                
			new ColumnDescriptor(IS_NULLABLE_COLUMN , 5, 12),
			new ColumnDescriptor(SPECIFIC_NAME_COLUMN, 255, 12)
		};
	}
}
