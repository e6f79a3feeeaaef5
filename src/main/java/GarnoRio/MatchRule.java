package GarnoRio;

import java.util.Enumeration;
import java.util.regex.Pattern;

public class MatchRule implements RuleNode, ScriptExecutable {

	// The fallback rule
	private ScriptExecutable fallback;

	// The match type
	private int          matchType = 0;

	// The match types
	private static final int EXACT = 0;
	private static final int GLOB  = 1;
	private static final int REGEX = 2;

	// The regex pattern object
	private Pattern    compiledPattern;

	// The type attribute
	private String     type = "exact";

	// The value expression
	private Expression2 valueExpr;

	// The pattern expression
	private Expression2 patternExpr;

	// The element
	private RuleElement         element;

	/**
	 * @throws ScriptCompileException on unknown, missing or invalid attributes
	 */
	public MatchRule(final RuleElement el)
		throws ScriptCompileException
	{
		// Process attributes
		AttributePair  p;
		Enumeration   attrs;

		// Initialise
		this.element  = el;
		this.fallback = null;

		// Count attributes
		int count = 0;
		attrs = this.element.attributes.elements();
		while(attrs.hasMoreElements())
		{
			// Next attribute
			p = (AttributePair)attrs.nextElement();

			// Check name
			String name  = p.getName();
			String value = p.getValue();
			if(name.equalsIgnoreCase("pattern"))
			{
				// Create expression
				this.patternExpr = new Expression2(value,element);
			}
			else if(name.equalsIgnoreCase("type"))
			{
				// Type attribute
				this.type = value;
			}
			else if(name.equalsIgnoreCase("value"))
			{
				// Value attribute
				this.valueExpr = new Expression2(value,element);
			}
			else
			{
				// Error
				throw new ScriptCompileException("rsb:match","Unknown attribute "+ name +".",element);
			}

			// Next one
			count++;
		}

		// Check attributes
		if((this.valueExpr==null) || (this.patternExpr==null))
		{
			throw new ScriptCompileException("rsb:match","The attribute 'value' & 'pattern' must be specified for a rsb:match.",element);
		}

		// Check type
		if(this.type.equals("exact"))
		{
			this.matchType = EXACT;
		}
		else if(this.type.equals("glob"))
		{
			this.matchType = GLOB;
		}
		else if(this.type.equals("regex"))
		{
			this.matchType = REGEX;
		}
		else
		{
			throw new ScriptCompileException("rsb:match","The attribute 'type' can only be 'exact', 'glob' or 'regex'.",element);
		}

	}

	public void execute(final ConnectorSource engine)
		throws ServiceException
	{
		// Push context
		engine.pushContext();

		// Apply settings
		engine.applySettings(element.settings);

		// Initialise
		boolean match = false;

		// Calculate values
		String val     = this.valueExpr.evaluate(engine);
		String pattern = this.patternExpr.evaluate(engine);

		// Check type
		switch(matchType)
		{
			case EXACT:
				if(pattern.equals(val))
				{
					match = true;
				}
				break;

			case GLOB:
				if(GlobMatcher.matches(val,pattern))
				{
					match = true;
				}
				break;

			case REGEX:
				// Create a matcher object
				if((this.compiledPattern==null) || (this.patternExpr.isDynamic()))
				{
					// Compile pattern
					this.compiledPattern = Pattern.compile(pattern);
				}

				// Execute
				if(this.compiledPattern.matcher(val).find())
				{
					match = true;
				}
				break;
		}

		// Did the pattern match?
		if(match)
		{
			// Process child elements
			Enumeration children;

			children = this.element.getChildren().elements();
			while(children.hasMoreElements())
			{
				// Get next element
				Element ex = (Element)((RuleElement)children.nextElement()).handler;

				// Process
				if(ex!=null)
				{
					ex.execute(engine);
				}
			}
		}
		else if(this.fallback!=null)
		{
			// Process fallback
			this.fallback.execute(engine);
		}

	}

	public void setChild(final RuleElement el)
	{
		if(el.handler instanceof RuleChoice)
		{
			this.element.removeChild(el);
			this.fallback = (RuleChoice)el.handler;
		}
	}

}
