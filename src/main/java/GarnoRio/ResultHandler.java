/*
 * Base class for result handlers, holding a case-insensitivity flag plus static helpers that copy
 * tables under lowercased keys. fetchResult and hasResults both branch on that flag, so
 * setCaseInsensitive should be called before either is used.
 */
package GarnoRio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ResultHandler {
	private boolean caseInsensitive = false;
	/** For a template block (InputTag): whether the items the block visits are collected for process, and whether it is off. */
	public boolean collect = false;
	protected boolean suppressed = false;

	public boolean isSuppressed() {
		return suppressed;
	}

	/** Handles the items a template block collected (its input item first); a handler that collects says how. */
	public void process(ConnectorSource tx, Vector results) throws FunctionException {
	}
	
	protected void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}
	
	protected boolean isCaseInsensitive()  {
		return caseInsensitive;
	}
	
	/**
	 * Copies the entries into a new table keyed by the lowercased key, sharing the same values.
	 * Keys that differ only in case, such as Name and NAME, collapse to one entry, and which value
	 * survives depends on enumeration order.
	 */
	protected static Hashtable<String,Object> toLowerCaseKeys(Hashtable<String,Object> input)  {
		Hashtable<String,Object> result = new Hashtable<String,Object>();
		Enumeration<String> en = input.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			result.put(key.toLowerCase(), input.get(key));
		}
		
		return result;
	}
	
	protected static Hashtable<String,StringBuilder> toLowerCaseBuilderKeys(Hashtable<String,StringBuilder> input)  {
		Hashtable<String,StringBuilder> result = new Hashtable<String,StringBuilder>();
		Enumeration<String> en = input.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			result.put(key.toLowerCase(), input.get(key));
		}
		
		return result;
	}
	
	// The key-lowering helpers under the names JsonBase calls.
	protected static Hashtable<String,StringBuilder> toLowerCaseKeys2(Hashtable<String,StringBuilder> input)  {
		return toLowerCaseBuilderKeys(input);
	}

	protected static Hashtable<String,Vector<String>> toLowerCaseKeys3(Hashtable<String,Vector<String>> input)  {
		return toLowerCaseVectorKeys(input);
	}

	protected static Hashtable<String,Vector<String>> toLowerCaseVectorKeys(Hashtable<String,Vector<String>> input)  {
		Hashtable<String,Vector<String>> result = new Hashtable<String,Vector<String>>();
		Enumeration<String> en = input.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			result.put(key.toLowerCase(), input.get(key));
		}
		
		return result;
	}
	
	/**
	 * Takes the provider's result context. When case-insensitive, the original names are read from
	 * the incoming ctx before the call, then carried onto the returned context, which is also
	 * marked case-insensitive.
	 */
	protected ExecutionContext fetchResult(ResultProvider  hdl, ExecutionContext ctx) throws FunctionException {
		HashMap plainred = null;
		if (caseInsensitive)
			plainred = ctx.getOriginalNames();
		ExecutionContext lresult =  hdl.getResult();
		if (caseInsensitive) {
			lresult.setCaseInsensitive(true);
			lresult.setOriginalNames(plainred);
		}
		return lresult;
	}
	
	/**
	 * Case-insensitive contexts are checked by value count and all others by key count; either way
	 * an empty context yields false.
	 */
	protected boolean hasResults(ExecutionContext ctx) throws FunctionException {
		boolean result = false;
		if (caseInsensitive)  {
			if (ctx.getValues().size() > 0)
				result = true;
		} else  {
			if (ctx.getKeys().length > 0)
				result = true;
		}
		return result;  
	}
}
