/*
 * Divides a numeric value by an optional parameter that defaults to 2 and formats the result, and
 * getInfo describes this in markup.
 */
package GarnoRio;

public class DivideFunction 
	extends AbstractFunction
	implements Function
{
//#region Methods
	public String getInfo() 
	{
		return "<rsb:info title='[rss:attr | " 
		+ StringUtil.getFormatterName(this)
		+ "([value])]' desc='Returns the result of dividing the numeric attribute value by the specified value of the parameter.'>"
	    +	"<ns prefix=Math             name=http://www.vendor.example/formatters/math />"
		+	"<input name='value' desc='The optional numeric value to divide the numeric attribute value by. Default is 2.' default='2'/>"
	    +	"<output desc='The results of dividing the numeric attribute value with the specified parameter value.'/>"
	    + "</rsb:info>";
	}

	@Override
	public String format(String val, String[] args) throws FunctionException
	{
		// The value is parsed with 0 as the fallback, so with no arguments "10" gives 5 and "10"
		// with argument "4" gives 2.5.
		double dVal = StringUtil.parseDouble(val, 0);
		double dComp = 2;
		if (args != null && args.length > 0) {
			dComp = StringUtil.parseDouble(args[0], dComp);
		}
		
		// This is double division, so a divisor of 0 yields Infinity or NaN rather than an
		// exception.
		dVal = dVal / dComp;
		return StringUtil.formatNumber(dVal);
	}
//#endregion
}
