package GarnoRio;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class ConvertingMap<OUT_T, IN_T> implements Map<Object, OUT_T>
{		
	/** The map that this class wraps. */
	private Map delegate = null;
	
	/** Whether this map is read-only. */
	protected boolean readOnly = false;
	
	/**
	 * Creates a new Map that wraps the specified map, converting values
	 * in and out of inner values in all operations.
	 * @param delegate The map that is wrapped.
	 * @param readOnly Whether <i>this</i> map is read-only or not.
	 */	
	@SuppressWarnings("unchecked")
	public ConvertingMap(Map delegate, boolean readOnly)
	{
		super();
		this.delegate = delegate;
		this.readOnly = readOnly;
	}
	
	/**
	 * Converts the value from an <i>inner</i> value to an <i>outer</i> value.
	 * An <i>inner</i> value is a value that appears in the delegate Map; and 
	 * an <i>outer</i> value is a value that appears in an operation performed 
	 * on <i>this</i> map.  Implementations must implement this method to 
	 * ensure that the inner value is converted into an outer value.
	 * @param value The non-null value that appears in the underlying map.
	 * @return The value appears in an operation on <i>this</i> map.
	 */
	protected abstract OUT_T toOuter(IN_T value);	
	
	/**
	 * Converts the value from an <i>outer</i> value into an <i>inner</i> 
	 * value.  An <i>inner</i> value is a value that appears in the delegate
	 * Map; and an <i>outer</i> value is a value that appears in an operation
	 * performed on <i>this</i> map.  Implementations must implement this method
	 * to ensure that the outer value is converted into an inner value.
	 * @param value The non-null value that appears in an operation on <i>this</i>
	 * map.
	 * @return The value that appears in the underlying map.
	 */
	protected abstract IN_T toInner(OUT_T value);	
	
	///////////////////////////////////////////////////////////////////////////
	// Protected Methods
	///////////////////////////////////////////////////////////////////////////	
    /**
     * Converts the value from an <i>inner</i> value to an <i>outer</i> value.
     * An <i>inner</i> value is a value that appears in the delegate Map; and 
     * an <i>outer</i> value is a value that appears in an operation performed
     * on <i>this</i> map.  This operation returns <code>null</code> if value is
     * <code>null</code>, but calls toOuter otherwise.
     * @param value The value that should be converted; if it is <code>null</code>, 
     * then <code>null</code> will be returned.
     * @return The value converted, or <code>null</code> if value is 
     * <code>null</code>.
	 */
    protected final OUT_T convertToOuter(IN_T value)
    {
        return value==null? null : toOuter(value);
    }
    
	/**
	 * Converts the value from an <i>outer</i> value into an <i>inner</i> value.
	 * An <i>inner</i> value is a value that appears in the delegate Map; and 
	 * an <i>outer</i> value is a value that appears in an operation performed
	 * on <i>this</i> map.  This operation will return <code>null</code> if 
	 * value is <code>null</code>, but calls toInner otherwise.
	 * @param value The value that should be converted; <code>null</code>
	 * is allowed.
	 * @return The value converted, or null if value is <code>null</code>.
	 */
    protected final IN_T convertToInner(OUT_T value) 
    {
        return value==null? null : toInner(value);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    // Map<Object, OUT_T> Implementation
    ///////////////////////////////////////////////////////////////////////////	
	public void clear() 
	{
		if (this.readOnly)
		{
			throw new UnsupportedOperationException(
					"Operation prohibited: map is read-only.");
		}
		this.delegate.clear();
	}

	@SuppressWarnings("unchecked")
	public boolean containsKey(Object key) 
	{
		return this.delegate.containsKey(key);
	}

	public boolean containsValue(Object value) 
	{		
		return this.delegate.containsValue(convertToInner((OUT_T)value));
	}

	public Set<java.util.Map.Entry<Object, OUT_T>> entrySet() 
	{

		return new EntrySetView<java.util.Map.Entry<Object, OUT_T>, java.util.Map.Entry<Object, IN_T>>(
			this.delegate.entrySet(), this.readOnly
		) {

			@Override
			protected java.util.Map.Entry<Object, OUT_T> toOuterEntry(java.util.Map.Entry<Object, IN_T> entry) 
			{
				return new ConvertingEntry<OUT_T, IN_T>(entry) {
					@Override
					protected OUT_T fromInner(IN_T value) 
					{
						return ConvertingMap.this.convertToOuter(value);
					}
					
					@Override
					protected IN_T toInnerValue(OUT_T value) 
					{
						return ConvertingMap.this.convertToInner(value);
					}
				};
			}

			@Override
			protected java.util.Map.Entry<Object, IN_T> toInnerEntry(java.util.Map.Entry<Object, OUT_T> entry) 
			{
				return new ConvertingEntry<IN_T, OUT_T>(entry) {
					@Override
					protected IN_T fromInner(OUT_T value) 
					{
						return ConvertingMap.this.convertToInner(value);
					}
					
					@Override
					protected OUT_T toInnerValue(IN_T value) 
					{
						return ConvertingMap.this.convertToOuter(value);
					}
				};
			}
		};
	
	}

	public OUT_T get(Object key) 
	{	
		return convertToOuter((IN_T)this.delegate.get(key));
	}

	public boolean isEmpty() 
	{		
		return this.delegate.isEmpty();
	}

	public Set<Object> keySet() 
	{
		return this.delegate.keySet();
	}

	public OUT_T put(Object key, OUT_T value) 
	{		
		if (this.readOnly)
		{
			throw new UnsupportedOperationException(
				"Operation prohibited: map is read-only.");
		}
				
		return convertToOuter((IN_T)this.delegate.put(key, convertToInner(value)));
	}

	public void putAll(Map<? extends Object, ? extends OUT_T> entries) 
	{
		if (this.readOnly)
		{
			throw new UnsupportedOperationException(
					"Operation prohibited: map is read-only.");
		}
		
		for (Object key : entries.keySet())
		{
			this.put(key, entries.get(key));
		}
		
	}

	public OUT_T remove(Object key) 
	{
		if (this.readOnly)
		{
			throw new UnsupportedOperationException(
					"Operation prohibited: map is read-only.");
		}
		
		return convertToOuter((IN_T)this.delegate.remove(key));
	}

	public int size() 
	{
		return this.delegate.size();
	}

	public Collection<OUT_T> values() 
	{		
		return new CollectionView<OUT_T, IN_T>(this.delegate.values(), this.readOnly) {

			@Override
			protected OUT_T toOuterElement(IN_T value) 
			{
				return ConvertingMap.this.toOuter(value);
			}

			@Override
			protected IN_T toInnerElement(OUT_T value) 
			{
				return ConvertingMap.this.toInner(value);
			}
		};
	}

	private static abstract class ConvertingEntry<OUTVAL_T, INVAL_T> implements Entry<Object, OUTVAL_T>
	{
		
		private Entry<Object, INVAL_T> entry = null;
		
		protected abstract OUTVAL_T fromInner(INVAL_T value);
		
		protected abstract INVAL_T toInnerValue(OUTVAL_T value);
	
		private ConvertingEntry(Entry<Object, INVAL_T> entry) 
		{
			this.entry = entry;
		}

		@Override
		public Object getKey() 
		{			
			return this.entry.getKey();
		}

		@Override
		public OUTVAL_T getValue() 
		{
			return fromInner(this.entry.getValue());
		}

		@Override
		public OUTVAL_T setValue(OUTVAL_T value) 
		{
			return fromInner(this.entry.setValue(toInnerValue(value)));
		}
		
	}
	
}
