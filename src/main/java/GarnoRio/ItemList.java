/*
 * Read-only, index-checked wrapper around a ColumnInfo array.
 */
package GarnoRio;

class ItemList {
    private ColumnInfo[] items;
    
    /** Creates a new instance of ItemList */
    public ItemList(ColumnInfo[] items) {
        this.items = items;
    }
    
    public int size() {
        return items.length;
    }
    
    public ColumnInfo getItem(int i) throws CodedException {
        // Valid indices run from 0 to size()-1. With three items, getItem(3) or getItem(-1) throws
        // CodedException with code 3 instead of an array exception.
        if (i > -1 && i < size()) {
            return items[i];
        }
        
        throw new CodedException(3,
                MessageFormatter.format("The index '{0}' is out of range.", i));
    }
}
