/*
 * Provides a formatter that ignores its input value and returns the current date and time,
 * formatted by the shared formatter registry using an optional format given as the first
 * parameter. getInfo returns the info markup that describes this input and the output.
 */
package GarnoRio;

public class CurrentDateFunction extends AbstractAttrFunction implements
		Formatter {
	
	/**
	 * The title is built from the class name, lowercased, through StringUtil.nameOf; the declared
	 * default for the format input is a single space.
	 */
	public String getInfo() {
		return 
			new StringBuilder()
			.append("<rsb:info " + //$NON-NLS-1$
					"title='[rss:attr | ") //$NON-NLS-1$
						.append(StringUtil.nameOf(this).toLowerCase())
					.append("([outputformat])]' " + //$NON-NLS-1$
					"desc='Returns the current system date and time in the " + //$NON-NLS-1$
							"format specified by the parameter if " + //$NON-NLS-1$
									"one was provided.'>") //$NON-NLS-1$
				.append("<ns prefix='Date'           name=http://www.vendor.example/formatters/date />") //$NON-NLS-1$
				.append("<input " + //$NON-NLS-1$
						"name='outputformat' " + //$NON-NLS-1$
						"desc='The optional format specifier. " + //$NON-NLS-1$
								"Valid specifiers include d " + //$NON-NLS-1$
										"(short date pattern), D " + //$NON-NLS-1$
										"(long date pattern), f " + //$NON-NLS-1$
										"(long date/short time pattern), " + //$NON-NLS-1$
										"F (long date/time pattern), g " + //$NON-NLS-1$
										"(general short date/time " + //$NON-NLS-1$
												"pattern), G " + //$NON-NLS-1$
												"(general short date/" + //$NON-NLS-1$
												"long time pattern), " + //$NON-NLS-1$
												"r or R (RFC1123 " + //$NON-NLS-1$
												"pattern), s " + //$NON-NLS-1$
												"(sortable date/time pattern)," + //$NON-NLS-1$
												" t (short time pattern), T " + //$NON-NLS-1$
												"long time pattern), file" + //$NON-NLS-1$
												" (Windows file time), " + //$NON-NLS-1$
												"MM/dd/yy, etc.' " + //$NON-NLS-1$
								"default=' ' />") //$NON-NLS-1$
				.append("<output " + //$NON-NLS-1$
						"desc='The current system date formatted as " + //$NON-NLS-1$
								"specified.'/>") //$NON-NLS-1$
			.append("</rsb:info>") //$NON-NLS-1$
			.toString();
	}
	
	@Override
	public String format(String value, String[] parameters) 
		throws FunctionException
	{
		String date = null;
		
		// Only the first parameter is read; a null or empty array leaves the format null, and that
		// null is passed on to the registry as it is.
		String format = (parameters != null && parameters.length > 0) ? parameters[0] : null;
		
		// The value argument is never used, so the result depends only on the current time and the
		// format.
		date = FormatterRegistry.getInstance().formatNow(format);
		
		return date;
	}

}
