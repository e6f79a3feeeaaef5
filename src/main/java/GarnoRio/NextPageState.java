package GarnoRio;

import java.util.Hashtable;

/** Where the next page of a query is fetched from: the script, its inputs (with rows@next), and the request state. */
public class NextPageState {
	public String next;
	public Hashtable parameters;
	public String source;
	public CacheCommandState state;
}
