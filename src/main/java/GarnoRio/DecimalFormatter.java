/*
 * Formats a numeric string as a US-locale decimal with a fixed number of fraction digits, taken
 * from the first argument and defaulting to 2.
 */
package GarnoRio;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatter extends AbstractAttrFunction implements Formatter{

	public String getInfo() {
		return "<rsb:info title='[rss:attr | decimal([integer_count])]' desc='Returns the numeric value formatted as a decimal number.'>"
		+"<ns prefix=String         name=http://www.vendor.example/formatters/string /><input name='count' desc='The optional number that indicates how many places to the right of the decimal are displayed. Default is 2.' default='2'/>"
		+"<output desc='The original value formated as decimal.'/>"
		+"</rsb:info>";

	}

	@Override
	public String format(String value, String[] args) throws FunctionException{
      int digits = 2;
      if(args!=null && args.length>0) {
         digits = StringUtil.parseInt(args[0], 2);
      }
      // An unparsable value becomes 0.0, which prints as 0.00 with the default digits.
      double d = StringUtil.parseDouble(value, 0.0);
      NumberFormat fmt = NumberFormat.getInstance(Locale.US);
      if(digits>=0) {
         fmt.setMaximumFractionDigits(digits);
         fmt.setMinimumFractionDigits(digits);
         // Rounding goes through the decimal string form, so a half-way value rounds up as
         // written: 2.675 becomes 2.68. A negative digit count skips both the rounding and the
         // fixed digit setting.
         d = new BigDecimal(Double.toString(d)).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
      }
      return fmt.format(d);
	}

}
