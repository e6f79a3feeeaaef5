package GarnoRio;

import java.util.Set;

/** A view of a set whose entries are converted on the way in and out (ConvertingMap.entrySet). */
abstract class EntrySetView<OUT_T, IN_T> extends CollectionView<OUT_T, IN_T> implements Set<OUT_T> {
	public EntrySetView(Set inner, boolean readOnly) {
		super(inner, readOnly);
	}

	protected abstract OUT_T toOuterEntry(IN_T entry);

	protected abstract IN_T toInnerEntry(OUT_T entry);

	@Override
	protected OUT_T toOuterElement(IN_T value) {
		return toOuterEntry(value);
	}

	@Override
	protected IN_T toInnerElement(OUT_T value) {
		return toInnerEntry(value);
	}

	@Override
	public boolean equals(Object o) {
		return o == this || (o instanceof Set && ((Set) o).size() == size() && containsAll((Set) o));
	}

	@Override
	public int hashCode() {
		int h = 0;
		for (OUT_T e : this) h += e == null ? 0 : e.hashCode();
		return h;
	}
}
