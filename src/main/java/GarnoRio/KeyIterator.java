package GarnoRio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/** The keys of a table as they were when HashtableUtil.keys was called, so the table may change while they are read. */
class KeyIterator implements Iterator<Object> {
	private final Iterator<Object> keys;

	KeyIterator(Hashtable table) {
		keys = new ArrayList<Object>(table.keySet()).iterator();
	}

	public boolean hasNext() {
		return keys.hasNext();
	}

	public Object next() {
		return keys.next();
	}
}
