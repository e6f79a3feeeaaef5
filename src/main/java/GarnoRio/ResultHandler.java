package GarnoRio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ResultHandler {
	private boolean caseInsensitive = false;
	
	protected void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}
	
	protected boolean isCaseInsensitive()  {
		return caseInsensitive;
	}
	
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
	
	protected static Hashtable<String,Vector<String>> toLowerCaseVectorKeys(Hashtable<String,Vector<String>> input)  {
		Hashtable<String,Vector<String>> result = new Hashtable<String,Vector<String>>();
		Enumeration<String> en = input.keys();
		while (en.hasMoreElements()) {
			String key = en.nextElement();
			result.put(key.toLowerCase(), input.get(key));
		}
		
		return result;
	}
	
	protected ExecutionContext fetchResult(ResultProvider  hdl, ExecutionContext ctx) throws FunctionException {
		HashMap plainred = null;
		if (caseInsensitive)
			plainred = ctx.getOriginalNames();
		ExecutionContext lresult =  hdl.getResult();
		if (caseInsensitive) {
			lresult.setIgnoreCase(true);
			lresult.setOriginalNames(plainred);
		}
		return lresult;
	}
	
	protected boolean hasResults(ExecutionContext ctx) throws FunctionException {
		boolean result = false;
		if (caseInsensitive)  {
			if (ctx.getEntries().size() > 0)
				result = true;
		} else  {
			if (ctx.getItems().length > 0)
				result = true;
		}
		return result;  
	}
}
