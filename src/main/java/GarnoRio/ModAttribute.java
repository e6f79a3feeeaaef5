/*
 * Holds one directory attribute modification: a name, a byte-array value, an operation code and an
 * optional schema context. Every constructor chains to the four-argument one, and only that one
 * sets a schema. getDecodedValue and setEncodedValue convert GUID and SID values between binary
 * and text, but only when a schema is present and reports that binary form. Without a schema, both
 * methods pass values through unchanged.
 */
package GarnoRio;

public class ModAttribute
	extends AttributeBase
{

	// Instance variables
	private int modOp;
	private String name;
	private byte[] value;
	private DirectoryContext schema;

	public ModAttribute()
	{
		this("","",0);
	}

	public ModAttribute(String name)
	{
		this(name,DEFAULT_VALUE,0);
	}

	public ModAttribute(String name,String value)
	{
		this(name,value,0);
	}

	public ModAttribute(String name,String value,int modOp)
	{
		// The string is turned into bytes as given, with no GUID or SID parsing, unlike
		// setEncodedValue.
		this(name,TextUtil.getBytes(value),modOp);
	}

	public ModAttribute(String name,byte[] encodedValue,int modOp)
	{
		// The schema is left null, so objects built this way never convert values in
		// getDecodedValue or setEncodedValue.
		this(null,name,encodedValue,modOp);
	}

	public ModAttribute(DirectoryContext schema,String name,byte[] encodedValue,int modOp)
	{
		this.schema = schema;
		// Stored without the 0 to 2 range check that setModOp applies.
		this.modOp = modOp;
		this.name = name;
		this.value = encodedValue;
	}

	public int getModOp()
	{
		return(modOp);
	}

	public String getName()
	{
		return(name);
	}

	public byte[] getValue()
	{
		return(value);
	}

	public byte[] getDecodedValue()
	{
		return(formatValue(getValue()));
	}

	/**
	* @throws CodedException2 if modOp is not between 0 and 2
	*/
	public void setModOp(final int modOp)
		throws CodedException2
	{
		// Only 0, 1 and 2 pass; anything else raises code 202 and keeps the current value.
		if((modOp<0) || (modOp>2))
		{
			throw new CodedException2(202,"Invalid ModOp value.");
		}
		else
		{
			this.modOp = modOp;
		}
	}

	public void setName(final String name)
	{
		this.name = name;
	}

	public void setValue(final byte[] rawvalue)
	{
		this.value = rawvalue;
	}

	public void setEncodedValue(final byte[] encodedValue)
	{
		setValue(parseValue(encodedValue));
	}

	/**
	* Converts binary GUID and SID values to their text form.
	*/
	private byte[] formatValue(final byte[] rawValue)
	{

		// Variable initialisation
		byte[] result = rawValue;

		try
		{
			// Converts only when the schema, a non-empty name and a non-empty value are all
			// present; otherwise the input array itself is returned.
			if((this.schema!=null) && (!TextUtil.isEmpty(this.name)) && (rawValue!=null) && (rawValue.length>0))
			{
				if(this.schema.isGuidBinary() && this.name.endsWith("GUID"))
				{
					result = TextUtil.getBytes(TextUtil.guidToString(rawValue));
				}
				else if(this.schema.isSidBinary() && this.name.endsWith("Sid") && (rawValue.length>=28))
				{
					// Calculate SID
					int p = 0;
					String r = "S";
					r += "-"+ rawValue[p++];
					r += "-"+ rawValue[p++];
					// Bytes 0 and 1 were printed as signed decimals; bytes 2 to 7 are skipped, and
					// five unsigned four-byte values are read at offsets 8, 12, 16, 20 and 24.
					p+=6;
					r += "-"+ TextUtil.readUnsigned(rawValue,p,4);
					p+=4;
					r += "-"+ TextUtil.readUnsigned(rawValue,p,4);
					p+=4;
					r += "-"+ TextUtil.readUnsigned(rawValue,p,4);
					p+=4;
					r += "-"+ TextUtil.readUnsigned(rawValue,p,4);
					p+=4;
					r += "-"+ TextUtil.readUnsigned(rawValue,p,4);
					result = TextUtil.getBytes(r);
				}
			}
		}
		catch(Exception ex)
		{
			// Ignore
		}

		// Return value...
		return(result);

	}

	/**
	* Converts text GUID and SID values to their binary form.
	*/
	private byte[] parseValue(final byte[] rawvalue)
	{

		// Variable initialisation
		byte[] result = rawvalue;

		try
		{
			if((this.schema!=null) && (!TextUtil.isEmpty(this.name)) && (rawvalue!=null) && (rawvalue.length>0))
			{
				if(this.schema.isGuidBinary() && this.name.endsWith("GUID"))
				{
					result = TextUtil.guidToBytes(TextUtil.bytesToString(rawvalue));
				}
				else if(this.schema.isSidBinary() && this.name.endsWith("Sid"))
				{
					// SID values
					String[] sid = TextUtil.split(TextUtil.bytesToString(rawvalue),"-",true,true);
					// Needs at least eight dash-separated parts led by "S"; otherwise the text
					// bytes are stored unchanged.
					if((sid!=null) && (sid.length>=8) && (sid[0].equals("S")))
					{
						// Build binary SID
						int p = 0;
						// For "S-1-5-21-100-200-300-500", byte 0 is 1, bytes 1 and 7 are 5, and
						// 21, 100, 200, 300 and 500 go to offsets 8 through 24.
						result = new byte[28];
						for(int i=1;i<8;i++)
						{
							if(i==1)
							{
								result[p++] = (byte)(Integer.parseInt(sid[i]) & 0xFF);
							}
							else if(i==2)
							{
								result[p++] = (byte)(Integer.parseInt(sid[i]) & 0xFF);
								// p moves from 2 to 7, so sid[2] is written to both byte 1 and
								// byte 7.
								p+=5;
								result[p++] = (byte)(Integer.parseInt(sid[i]) & 0xFF);
							}
							else
							{
								TextUtil.writeUnsigned(Long.parseLong(sid[i]),result,p,4);
								p+=4;
							}
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Ignore
		}

		// Return value...
		return(result);

	}

	/**
	 * Delegates entirely to the base class, with no extra handling of the value array or the
	 * schema here.
	 */
	@Override
	public Object clone()
		throws CloneNotSupportedException
	{
		return(super.clone());
	}

}
