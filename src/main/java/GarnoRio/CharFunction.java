package GarnoRio;

public class CharFunction extends NamespaceFormatter implements Formatter
{
  public CharFunction()
  {

  }
  
  public String getInfo()
  {
    return "<rsb:info title='CHAR(integer_expression)' desc='Converts the integer ASCII code to the corresponding character.'><ns prefix=SqlString         name=http://www.formatter-ns.example/formatters/string /><input name='integer_expression' desc='The integer from 0 through 255.' req=true /><output desc='The character corresponding to the specified ASCII code. A value of null is returned if the integer is not in the range from 0 to 255.'/></rsb:info>";
  }
  
  @Override
  public String format2(String[] args) throws FunctionException
  {
  	String ret = null;
  	if (args.length != 1)
  	{
  		String msg = "You must set one parameter.";  		
       	throw new FunctionException("CHAR", ErrorFactory.localize(msg));
  	}
  	
  	// A null argument yields a string holding the NUL character, not null.
  	if (args[0] == null)
  		return "\0";
  		
  	int code = -1;
  	// Unparseable text leaves code at -1, which fails the range test below and returns null, just
  	// as 300 does.
  	try { code = Integer.parseInt(args[0]); } catch (Exception ex) {}
  	if (code >= 0 && code <= 255)
  		ret = "" + ((char)code);
  	
  	return ret;
  }
}
