package GarnoRio;

import java.io.File;
import java.io.IOException;

public class CwdFunction implements Formatter {

	/**
	 * Get information about this function.
	 */
	public String getInfo() {
		return "" + "<rsb:info " +
				"title='[rss:attr | getcwd()]'" +
				" desc='Returns the current working directory.'" +
				">" +
				"<ns prefix='Path'           name='http://www.formatters.example/formatters/path' />" +
				"<output desc='The current working directory.'/>" +
				"</rsb:info>";
	}

	/**
	 * Execute the function with the indicated name and input parameters.
	 *
	 * @param name
	 *            The name of the function being executed.
	 * @param values
	 *            An array of input parameters being passed to the function.
	 * @return The result of executing the function.
	 * @exception FunctionException
	 *                Thrown if any errors are encountered executing the function.
	 */
	public String invoke(String[] name, String[] values) throws FunctionException {
		try {
			return new File(".").getCanonicalPath();
		} catch (IOException exo) {
			throw new FunctionException(StringUtil.codeFor(this), "Could not get current directory: "
					+ StringUtil.describe(exo));
		}
	}

}
