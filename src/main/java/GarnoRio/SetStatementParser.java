/*
 * Parses the assignments of a SQL SET statement into three parallel arrays of scope, name and
 * value, read back by index. The constructor consumes the first token and hands off to
 * `parseOptions`. That method loops over comma-separated assignments: it accepts scope keywords,
 * `@@` system variables, `@` user variables, and the special forms `CHARACTER SET`, `NAMES` and
 * `TRANSACTION`. Any malformed assignment, or none at all, raises a syntax error.
 */
package GarnoRio;

import java.util.Vector;

class SetStatementParser extends Statement2
{
	/**
	 * Scope keywords are matched ignoring case.
	 */
	private static String[] SCOPE_NAMES = new String[]{"GLOBAL", "SESSION", "LOCAL"};

	private String[] scopes;
	private String[] names;
	private String[] values;
	/**
	 * Stays 0 when the token stream is already at its end, so the constructor's check turns an
	 * empty statement into a syntax error.
	 */
	private int count = 0;

	public SetStatementParser(IdentifierTokenizer itk) throws Exception
	{
		TokenUtil.nextText(itk);

		parseOptions(itk);

		if(count == 0)
			MessageFormatter.throwError("sqlSyntaxException", "Syntax error.", new Object[0]);
	}

	private void parseOptions(IdentifierTokenizer itk) throws Exception
	{
		String text = itk.nextWord();

		// An optional leading `OPTION` keyword is skipped.
		if(text.equalsIgnoreCase("OPTION"))
			text = TokenUtil.nextText(itk);

		String name, value, scope;

		Vector vs = new Vector();
		Vector vn = new Vector();
		Vector vv = new Vector();

		boolean nameSet = true;

		while(!itk.isEnd())
		{
			name = null;
			value = null;
			scope = null;

			// The loop does not stop on a match, so consecutive keywords in list order are each
			// consumed and the last one becomes the scope.
			for(int i = 0; i < SCOPE_NAMES.length; i++)
			{
				if(text.equalsIgnoreCase(SCOPE_NAMES[i]))
				{
					text = TokenUtil.nextText(itk);
					scope = SCOPE_NAMES[i].toUpperCase();
				}
			}

			String tempVals;
			nameSet = true;

			// `@@session.sort` gives scope `SESSION` and name `sort`. `@@a.b.c` splits into three
			// parts, so only `a` is kept as the name and the scope stays as set before.
			if(text.startsWith("@@") && text.length() > 2)
			{
				text = text.substring(2);

				if(text.contains("."))
				{
					String[] sds = text.split("\\.");

					if(sds.length == 2)
					{
						scope = sds[0].toUpperCase();
						name = sds[1];
					}
					else
						name = sds[0];
				}
				else
					name = text;
			}
			else if(text.startsWith("@") && text.length() > 1)
			{
				// User variables get the marker scope `@`.
				scope = "@";
				name = text.substring(1);
			}
			else if(text.equalsIgnoreCase("CHARACTER"))
			{
				// `CHARACTER` not followed by `SET` leaves the name null, which fails the check
				// below.
				if(TokenUtil.nextText(itk).equalsIgnoreCase("SET"))
				{
					nameSet = false;

					name = "CHARACTER SET";

					value = TokenUtil.nextNonCommentText(itk, true);
				}
			}
			else if(text.equalsIgnoreCase("NAMES"))
			{
				nameSet = false;

				name = "NAMES";

				tempVals = TokenUtil.nextNonCommentText(itk, true);

				if(!itk.isEnd())
					TokenUtil.skipComments(itk);

				// `NAMES utf8 COLLATE utf8_bin` yields the value `utf8.utf8_bin`.
				if(!itk.isEnd() && itk.current().text.equalsIgnoreCase("COLLATE"))
				{
					itk.advance();
					String collate = TokenUtil.nextNonCommentText(itk, true);
					value = tempVals + "." + collate;
				}
				else
					value = tempVals;
			}
			else if(text.equalsIgnoreCase("TRANSACTION"))
			{
				nameSet = false;
				name = "TRANSACTION";
				value = "";
			}
			else if(text.equalsIgnoreCase("ONE_SHOT"))
			{
				nameSet = false;
			}
			else
				name = text;

			// Generic forms need `=` followed by a value token.
			if(nameSet)
			{
				text = TokenUtil.nextNonCommentText(itk, true);

				if(text == null)
					MessageFormatter.throwError("sqlSyntaxException", "Syntax error.", new Object[0]);

				if(!text.equals("="))
					MessageFormatter.throwError("sqlSyntaxException", "Syntax error.", new Object[0]);

				value = TokenUtil.nextNonCommentText(itk, true);
			}

			if(name == null || value == null)
				MessageFormatter.throwError("sqlSyntaxException", "Syntax error.", new Object[0]);

			vs.add(scope);
			vn.add(name);
			vv.add(value);

			// The loop continues only while the next non-comment token is a comma; the token after
			// it becomes the next assignment's first word.
			if(itk.isEnd())
				break;

			TokenUtil.skipComments(itk);

			if(itk.current().text.equals(","))
			{
				itk.advance();
				text = TokenUtil.nextNonCommentText(itk, true);
			}
			else
				break;
		}

		// Vector index i becomes array index i, so scope, name and value stay aligned.
		count = vn.size();
		scopes = new String[count];
		names = new String[count];
		values = new String[count];

		for(int i = 0; i < count; i++)
		{
			scopes[i] = (String)vs.get(i);
			names[i] = (String)vn.get(i);
			values[i] = (String)vv.get(i);
		}
	}

	public int getCount()
	{
		return count;
	}

	/**
	 * Valid indexes run from 0 to `getCount() - 1`.
	 */
	public String getScope(int index)
	{
		return scopes[index];
	}

	public String getName(int index)
	{
		return names[index];
	}

	public String getValue(int index)
	{
		return values[index];
	}
}
