/*
 * Keeps a list of name entries and looks them up by name or alias. contains normalizes the given
 * name before matching. firstValue matches the raw string and gathers values from every matching
 * entry in registration order.
 */
package GarnoRio;

import java.util.Iterator;
import java.util.Vector;

public class NameRegistry {
    private Vector<NameEntry> entries = new Vector<NameEntry>();
    
    public boolean contains(String content) {
        // findEntry returns null when nothing matches. contains is then true only if a null entry
        // was registered.
        NameEntry item = findEntry(content);
        return entries.contains(item);
    }
    
    private String[] findValues(String name) {
        Vector result = new Vector();
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            NameEntry current = (NameEntry)iter.next();
            if ((name.equals(current.getName())) || (name.equals(current.getAlias()))) {
                result.addAll(current.getValues());
            }
        }
        // Returns null rather than an empty array when no entry matches or the matches hold no
        // values, so firstValue can return null.
        return result.isEmpty() ? null : (String[])result.toArray(new String[result.size()]);
    }
    
    public String firstValue(String name) {
        String[] values = findValues(name);
        return values == null ? null : values[0];
    }
    
    private NameEntry findEntry(String fullName) {
        String normalized = Normalizer.normalize(fullName);
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {
            NameEntry current = (NameEntry)iter.next();
            if ((normalized.equals(current.getName())) || (normalized.equals(current.getAlias()))) {
                return current;
            }
        }
        return null;
    }
    
    void register(NameEntry entry) {
        entries.add(entry);
    }
}
