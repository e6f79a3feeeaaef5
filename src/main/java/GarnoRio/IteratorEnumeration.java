package GarnoRio;

import java.util.Iterator;

/** A Resolver that walks an Iterator. */
class IteratorEnumeration implements Resolver {
	private Iterator iterator;

	public IteratorEnumeration(Iterator iterator) {
		this.iterator = iterator;
	}

	public boolean isResolved() {
		return iterator.hasNext();
	}

	public Object resolve() {
		return iterator.next();
	}
}
