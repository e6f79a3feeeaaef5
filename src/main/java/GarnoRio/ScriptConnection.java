package GarnoRio;

import java.util.Hashtable;
import java.util.List;

/** A connection whose statements run table scripts: the call of a script with its inputs. */
public interface ScriptConnection {
	List<ResultRow> executeCall(String fileName, Hashtable parameters, int mode, CallType type) throws Exception;
}
