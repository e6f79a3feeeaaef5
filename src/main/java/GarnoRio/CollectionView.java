package GarnoRio;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/** A view of a collection whose elements are converted on the way in and out (ConvertingMap.values). */
abstract class CollectionView<OUT_T, IN_T> extends AbstractCollection<OUT_T> {
	protected Collection<IN_T> inner;
	protected boolean readOnly;

	public CollectionView(Collection inner, boolean readOnly) {
		this.inner = inner;
		this.readOnly = readOnly;
	}

	protected abstract OUT_T toOuterElement(IN_T value);

	protected abstract IN_T toInnerElement(OUT_T value);

	protected void checkWritable() {
		if (readOnly) throw new UnsupportedOperationException("Operation prohibited: map is read-only.");
	}

	@Override
	public Iterator<OUT_T> iterator() {
		final Iterator<IN_T> it = inner.iterator();
		return new Iterator<OUT_T>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public OUT_T next() {
				return toOuterElement(it.next());
			}

			public void remove() {
				checkWritable();
				it.remove();
			}
		};
	}

	@Override
	public int size() {
		return inner.size();
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean contains(Object o) {
		return inner.contains(toInnerElement((OUT_T) o));
	}

	@Override
	public boolean add(OUT_T e) {
		checkWritable();
		return inner.add(toInnerElement(e));
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean remove(Object o) {
		checkWritable();
		return inner.remove(toInnerElement((OUT_T) o));
	}

	@Override
	public void clear() {
		checkWritable();
		inner.clear();
	}
}
