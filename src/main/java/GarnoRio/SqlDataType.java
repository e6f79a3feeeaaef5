/*
 * Describes column data types as a type code plus length, collation, precision and scale. The
 * public static instances are templates holding only a code and, for some, a default collation.
 * Every factory starts from a copy of a template and fills in the other fields, so the shared
 * templates stay unchanged; fromName maps a type name onto one of these factories.
 */
package GarnoRio;

public class SqlDataType
{
	/**
	 * One Collation object, shared by every template that carries a collation and by fromName.
	 */
	private static Collation COLLATION_SQL_LATIN1_CI_AS = new Collation("SQL_Latin1_General_CP1_CI_AS", 38735446068L);

	/**
	 * Changing a field here changes it for every later copy, since the factories start from these
	 * objects.
	 */
	public static SqlDataType NULL_TYPE = new SqlDataType((byte)31);
	public static SqlDataType TINY_INT = new SqlDataType((byte)48);
	public static SqlDataType BIT = new SqlDataType((byte)50);
	public static SqlDataType SMALL_INT = new SqlDataType((byte)52);
	public static SqlDataType INT = new SqlDataType((byte)56);
	public static SqlDataType SMALL_DATETIME = new SqlDataType((byte)58);
	public static SqlDataType REAL = new SqlDataType((byte)59);
	public static SqlDataType MONEY = new SqlDataType((byte)60);
	public static SqlDataType DATETIME = new SqlDataType((byte)61);
	public static SqlDataType FLOAT8 = new SqlDataType((byte)62);
	public static SqlDataType MONEY4 = new SqlDataType((byte)122);
	public static SqlDataType INT8 = new SqlDataType((byte)127);
	public static SqlDataType GUID = new SqlDataType((byte)36);
	public static SqlDataType INTN = new SqlDataType((byte)38);
	public static SqlDataType NVARCHAR_LEGACY = new SqlDataType((byte)55);
	public static SqlDataType SQL_VARIANT = new SqlDataType((byte)63);
	public static SqlDataType BOOLEAN_TYPE = new SqlDataType((byte)104);
	public static SqlDataType DECIMAL = new SqlDataType((byte)106);
	public static SqlDataType NUMERIC = new SqlDataType((byte)108);
	public static SqlDataType FLOAT_N = new SqlDataType((byte)109);
	public static SqlDataType DATETIME_N = new SqlDataType((byte)110);
	public static SqlDataType DATE_N = new SqlDataType((byte)111);
	public static SqlDataType CHAR_LEGACY = new SqlDataType((byte)40);
	public static SqlDataType VARCHAR_LEGACY = new SqlDataType((byte)41);
	public static SqlDataType BINARY_LEGACY = new SqlDataType((byte)42);
	public static SqlDataType VARBINARY_LEGACY = new SqlDataType((byte)43);
	public static SqlDataType BIG_VARCHAR = new SqlDataType((byte)47, COLLATION_SQL_LATIN1_CI_AS);
	public static SqlDataType BIG_VARBINARY = new SqlDataType((byte)39, COLLATION_SQL_LATIN1_CI_AS);
	public static SqlDataType BIG_BINARY = new SqlDataType((byte)45);
	public static SqlDataType BIG_CHAR = new SqlDataType((byte)37);
	public static SqlDataType TEXT_FIXED = new SqlDataType((byte)-91);
	public static SqlDataType NVARCHAR = new SqlDataType((byte)-89, COLLATION_SQL_LATIN1_CI_AS);
	public static SqlDataType IMAGE = new SqlDataType((byte)-83);
	public static SqlDataType NCHAR = new SqlDataType((byte)-81, COLLATION_SQL_LATIN1_CI_AS);
	public static SqlDataType VARCHAR = new SqlDataType((byte)-25, COLLATION_SQL_LATIN1_CI_AS);
	public static SqlDataType NTEXT = new SqlDataType((byte)-17, COLLATION_SQL_LATIN1_CI_AS);
	public static SqlDataType TEXT = new SqlDataType((byte)-15);
	public static SqlDataType TIMESTAMP = new SqlDataType((byte)-16);
	public static SqlDataType UNIQUE_ID_PLACEHOLDER = new SqlDataType((byte)35, COLLATION_SQL_LATIN1_CI_AS);
	public static SqlDataType TIME = new SqlDataType((byte)34);
	public static SqlDataType VARCHAR_MAX = new SqlDataType((byte)99, COLLATION_SQL_LATIN1_CI_AS);
	public static SqlDataType BINARY_FIXED = new SqlDataType((byte)98);

	public byte typeCode;
	public long length;
	public Collation collation;
	public short precision;
	public short scale;

	public SqlDataType() {}

	/**
	 * "sysname" is the only name accepted; it yields a copy from ofVarChar(128) with length 256.
	 * Any other name throws ProtocolException code 20, and a null name throws
	 * NullPointerException.
	 */
	public static SqlDataType fromName(String name) throws ProtocolException
	{
		if(name.equals("sysname"))
		{
			return ofVarChar((short)128, COLLATION_SQL_LATIN1_CI_AS);
		}
		else
		{
			throw new ProtocolException(20, Messages.unsupportedDataType(name));
		}
	}

	private SqlDataType(byte typeCode, Collation collation)
	{
		this.typeCode = typeCode;
		this.length = 0;
		this.collation = collation;
		this.precision = 0;
		this.scale = 0;
	}

	private SqlDataType(byte typeCode)
	{
		this(typeCode, (Collation)null);
	}

	/**
	 * The length is stored as given, without the doubling used by ofVarChar and ofNText.
	 */
	public static SqlDataType ofNChar(short length, Collation collation)
	{
		// Every field but the type code is reassigned after the copy, so the result depends on the
		// template only for its code.
		SqlDataType dataType = NCHAR.copy();

		dataType.length = length;
		dataType.collation = collation;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	public static SqlDataType ofNVarChar(short length, Collation collation)
	{
		SqlDataType dataType = NVARCHAR.copy();

		dataType.length = length;
		dataType.collation = collation;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	/**
	 * 0xFFFF, that is 65535, is the length the max factories use, except ofMaxVarChar.
	 */
	public static SqlDataType ofMaxNVarChar(Collation collation)
	{
		SqlDataType dataType = NVARCHAR.copy();

		dataType.length = 0xFFFF;
		dataType.collation = collation;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	public static SqlDataType ofBinary(short length)
	{
		SqlDataType dataType = IMAGE.copy();

		dataType.length = length;
		dataType.collation = null;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	public static SqlDataType ofVarBinary(short length)
	{
		SqlDataType dataType = TEXT_FIXED.copy();

		dataType.length = length;
		dataType.collation = null;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	public static SqlDataType ofMaxVarBinary()
	{
		SqlDataType dataType = TEXT_FIXED.copy();

		dataType.length = 0xFFFF;
		dataType.collation = null;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	/**
	 * The length is doubled in int arithmetic, so no short overflow: ofVarChar(4000) stores 8000
	 * and the largest short, 32767, gives 65534.
	 */
	public static SqlDataType ofVarChar(short length, Collation collation)
	{
		SqlDataType dataType = VARCHAR.copy();

		dataType.length = length * 2;
		dataType.collation = collation;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	public static SqlDataType ofMaxVarChar(Collation collation)
	{
		SqlDataType dataType = VARCHAR_MAX.copy();

		// Integer.MAX_VALUE - 1 is 2147483646.
		dataType.length = Integer.MAX_VALUE - 1;
		dataType.collation = collation;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	public static SqlDataType ofMaxChar(Collation collation)
	{
		SqlDataType dataType = VARCHAR.copy();

		dataType.length = 0xFFFF;
		dataType.collation = collation;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

	public static SqlDataType ofNText(short length, Collation collation)
	{
		SqlDataType dataType = NTEXT.copy();

		// Doubled like ofVarChar: ofNText(100) stores 200.
		dataType.length = length * 2;
		dataType.collation = collation;
		dataType.precision = 0;
		dataType.scale = 0;

		return dataType;
	}

  public static SqlDataType ofDecimal(byte precision, byte scale)
	{
		SqlDataType dataType = DECIMAL.copy();

		// The length is fixed at 17 whatever the precision and scale.
		dataType.length = 17;
		dataType.precision = precision;
		dataType.scale = scale;
		dataType.collation = null;

		return dataType;
	}

  public static SqlDataType ofNumeric(byte precision, byte scale)
	{
		SqlDataType dataType = NUMERIC.copy();

		dataType.length = 17;
		dataType.precision = precision;
		dataType.scale = scale;
		dataType.collation = null;

		return dataType;
	}

  public static SqlDataType ofBit(short length)
	{
		SqlDataType dataType = INTN.copy();

		dataType.length = length;
		dataType.precision = 0;
		dataType.scale = 0;
		dataType.collation = null;

		return dataType;
	}

  public static SqlDataType ofBoolean(Boolean value)
	{
		SqlDataType dataType = BOOLEAN_TYPE.copy();

		dataType.length = value.booleanValue() ? 0 : 1;
		dataType.precision = 0;
		dataType.scale = 0;
		dataType.collation = null;

		return dataType;
	}

  public static SqlDataType ofFloat(short length)
	{
		SqlDataType dataType = DATE_N.copy();

		// Any length other than 4 becomes 8, so 2 or 16 also yield 8.
		if(length == 4)
			dataType.length = 4;
		else
			dataType.length = 8;

		dataType.precision = 0;
		dataType.scale = 0;
		dataType.collation = null;

		return dataType;
	}

  public static SqlDataType ofBooleanFlag(boolean flag)
	{
		SqlDataType dataType = GUID.copy();

		dataType.length = flag ? 0 : 16;
		dataType.precision = 0;
		dataType.scale = 0;
		dataType.collation = null;

		return dataType;
	}

  public static SqlDataType ofIntN(byte length)
	{
		SqlDataType dataType = FLOAT_N.copy();

		// Lengths up to 24 give length 4 and precision 7, larger ones give length 8 and precision
		// 15: 24 gives 4/7 and 53 gives 8/15.
		dataType.length = (length <= 24 ? 4 : 8);
		dataType.precision = (byte)(length <= 24 ? 7 : 15);
		dataType.scale = 0;
		dataType.collation = null;

		return dataType;
	}

	public static SqlDataType ofDateTimeN(byte scale)
	{
		SqlDataType dataType = VARCHAR_LEGACY.copy();

		// Scales 0-2 give length 3, 3-4 give 4 and anything larger gives 5; negative scales fall
		// in the first band.
		if(scale <= 2)
		{
			dataType.length = 3;
		}
		else if(scale <= 4)
		{
			dataType.length = 4;
		}
		else
		{
			dataType.length = 5;
    }

		dataType.precision = 0;
		dataType.scale = scale;
		dataType.collation = null;

		return dataType;
	}

  public static SqlDataType ofTimeN(short scale)
	{
		SqlDataType dataType = BINARY_LEGACY.copy();

		// Same banding as ofDateTimeN but with lengths 6, 7 and 8, so scale 3 gives 7.
		if (scale <= 2)
		{
			dataType.length = 6;
		}
		else if(scale <= 4)
		{
			dataType.length = 7;
		}
		else
		{
			dataType.length = 8;
    }

		dataType.precision = 0;
		dataType.scale = scale;
		dataType.collation = null;

    return dataType;
	}

	/**
	 * Copies field by field; the Collation reference is shared with the source, not duplicated, so
	 * a change to that Collation shows in both.
	 */
	public SqlDataType copy()
	{
		SqlDataType dataType = new SqlDataType();

		dataType.typeCode = typeCode;
		dataType.length = length;
		dataType.collation = collation;
		dataType.precision = precision;
		dataType.scale = scale;

		return dataType;
	}
}
