/*
 * Holds a table's schema, name, alias and the NamespaceMapping columns added to it.
 */
package GarnoRio;

import java.util.Vector;

public class TableReference
{
   public String name, schema, alias;
   public boolean quoted;
   
   public Vector columns = new Vector();
   
   public TableReference()
   {
      this("","","");
   }
   
   public TableReference(String schema, String name, String alias)
   {
      this.name = name;
      this.alias = alias;
      this.schema = schema;
   }
   
   public String getQualifiedName()
   {
      // An empty schema, as the no-argument constructor sets, gives just the name; otherwise the
      // parts join with ':', as in s:t.
      if (schema.length() > 0)
         return schema + ":" + name;
      return name;
   }
   
   public NamespaceMapping addColumn(String name, String prefix)
   {
      NamespaceMapping column = new NamespaceMapping(prefix, name);
      columns.add(column);
      return column;
   }
   
   public NamespaceMapping findColumn(String name)
   {
      // Searches from the end, so among columns sharing a name the last added wins; null if none
      // matches.
      for (int i = columns.size() - 1; i>= 0; i--)
      {
         NamespaceMapping column = (NamespaceMapping)columns.get(i);
         if (column.getName().equals(name))
            return column;
      }
      return null;
   }
}
