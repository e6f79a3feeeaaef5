package GarnoRio;

import java.util.Hashtable;
import java.util.Vector;

/** A parsed script: the attributes of its rsb:info (headers) and the operations it defines (items, children). */
public class ScriptModule {
	public Hashtable headers = new Hashtable();
	public Vector items = new Vector();
	public Vector children = items;
}
