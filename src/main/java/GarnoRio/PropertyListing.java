/*
 * Collects one PropertyMetadata per Property child of the context's current node. It selects
 * Property[1], Property[2] and so on (1-based) until select fails, then restores the starting
 * path.
 */
package GarnoRio;

import java.util.Vector;

class PropertyListing extends MetadataItem
{
   private Vector properties = new Vector();

  public Vector getProperties()
  {
    return properties;
  }


  public PropertyListing(String typeString, BinaryXmlContext ctxt)
  {
    super(typeString, ctxt);

    String propPath = ctxt.getPath();
    int i = 1;

    while (ctxt.select(propPath + "/Property[" + i + "]"))
    {
      PropertyMetadata p = new PropertyMetadata(getTypeName(), ctxt);
      properties.add(p);
      i++;
    }

    ctxt.setPath(propPath);
  }

}
