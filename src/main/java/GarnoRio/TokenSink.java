package GarnoRio;

import java.util.Vector;

public class TokenSink
{
  private Vector items = new Vector();

/**
 * <P>This method extracts an item from a sink, which is a Vector object.</P>
 * @param index The index of the item in the sink.
 * @return A string containing the sink item, or an empty string if there is none.
 */
  public String getItem(int index)
  {
    if (index >= 0 && index <  items.size())
    {
    if(items.elementAt(index) == null)
        return "";
    else
        return items.elementAt(index).toString();
    }
    return "";
  }


/**
 * <P>This method appends a string described by an integer into a sink, which is a Vector object.</P>
 * @param item An integer to be appended to a sink.
 * @return Always 0.
 */
  public int addInt(int item)
  {
    items.addElement(""+item);
    return 0;
  }

/**
 * <P>This method appends a string into a sink, which is a Vector object.</P>
 * @param item A string to be appended to a sink.
 * @return Always 0.
 */
  public int addString(String item)
  {
    items.addElement(item);
    return 0;
  }

/**
 * <P>This method appends a truncated string into a sink, which is a Vector object.</P>
 * @param s A string to be appended to a sink.
 * @param maxSize An integer that specifies the maximum number of characters in the string to be appended to a sink.
 * @return Always 0.
 */
  public int addPrefix(String s, int maxSize)
  {
     if (maxSize > s.length()) maxSize =  s.length();
     items.addElement(s.substring(0, maxSize));
     return 0;
  }

/**
 * <P>This method resizes a sink to newly specified size, which is a Vector object.</P>
 * @param size An integer value specifying the newly resized value of a sink.
 * @return Always 0.
 */
  public int setSize(int size)
  {
    items.setSize(size);
    return 0;
  }

/**
 * <P>This method replaces a sink item's value with a newly specified value, which is a Vector object.</P>
 * @param index An integer value specifying the index of an item in a sink.
 * @param item A string containing the newly specified value.
 * @return Always 0.
 */
  public int setItem(int index, String item)
  {
    items.setElementAt(item, index);
    return 0;
  }

/**
 * <P>This method replaces a sink item's value with a newly specified value, which is a Vector object.</P>
 * @param index An integer value specifying the index of an item in a sink.
 * @param item An integer containing the newly specified value.
 * @return Always 0.
 */
  public int setIntItem(int index, int item)
  {
    items.setElementAt(""+item, index);
    return 0;
  }

/**
 * <P>This method retrieves the number of items currently in the sink, which is a Vector object.</P>
 * @return An integer containing the number of items in the sink.
 */
  public int size()
  {
  return items.size();
  }

  public void clear()
  {
   items.setSize(0);
  }

/**
 * <P>This method retrieves the value of a sink item described by an integer, which is a Vector object.</P>
 * @param index Integer value representing the index of the item in the sink.
 * @return An integer containing the retrieved sink item's value, or 0 if it is not a number.
 */
  public int getInt(int index)
  {
   String s = getItem(index);
   int Result = 0;
   try {
     Result =  Integer.parseInt(s);
    }
    catch(Exception e) {
    }
    return Result;
  }

/**
 * <P>This method retrieves the length of a sink item described by an integer, which is a Vector object.</P>
 * @param index Integer value representing the index of the item in the sink.
 * @return The retrieved sink item's length.
 */
  public int getLength(int index)
  {
    return getItem(index).length();
  }

/**
 * <P>This method retrieves the index of a sink item described by a string, which is a Vector object.</P>
 * @param item A string containing the sink item.
 * @return The index of the item, or -1 if it is not in the sink.
 */
  public int indexOf(String item)
  {
    return items.indexOf(item);
  }

}
