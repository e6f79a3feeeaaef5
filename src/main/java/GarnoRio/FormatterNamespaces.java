package GarnoRio;

public class FormatterNamespaces
{
	/** \brief The name space definitions for the Path formatter */
	public static final String pathNs = "<ns prefix='Path'           name='http://www.rssbus.com/formatters/path' />";
	
	/** \brief The name space definitions for the Date formatter */
	public static final String dateNs = "<ns prefix='Date'           name=http://www.rssbus.com/formatters/date />";
	
	/** \brief The name space definitions for the HTML formatter */
	public static final String htmlNs = "<ns prefix=HTML             name=http://www.rssbus.com/formatters/html />";
	
	/** \brief The name space definitions for the Misc formatter */
	public static final String miscNs = "<ns prefix=Miscellaneous    name=http://www.rssbus.com/formatters/misc />";
	
	/** \brief The name space definitions for the Math formatter */
	public static final String mathNs = "<ns prefix=Math             name=http://www.rssbus.com/formatters/math />";
	
	/** \brief The name space definitions for the String formatter */
	public static final String stringNs = "<ns prefix=String         name=http://www.rssbus.com/formatters/string />";
	
	/** \brief The name space definitions for the String formatter */
	public static final String stringNsAlt = "<ns prefix=String         name=http://www.rssbus.com/formatters/string />";
	
	/** \brief The name space definitions for the Graphic formatter */
	public static final String graphicNs = "<ns prefix='Graphic'    name='http://www.rssbus.com/formatters/graphics' />";
	
	/** \brief The name space definitions for the Json formatter */
	public static final String jsonNs = "<ns prefix='JSON'             name='http://www.rssbus.com/formatters/json' />";
	
	/** \brief The name space definitions for the Chart formatter */
	public static final String chartNs = "<ns prefix='Chart'          name='http://www.rssbus.com/ns?GChartFormatter/v1'/>";
	
	/** \brief The name space definitions for the Feed formatter */
	public static final String feedNs = "<ns prefix='Feed' name='http://www.rssbus.com/ns?FeedFormatter/v1'/>";

	/** \brief The true value */
	public static final String trueValue = "true";

	/** \brief The false value */
	public static final String falseValue = "false";

	/** \brief The empty value */
	public static final String emptyValue = "";
}
