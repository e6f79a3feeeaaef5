package GarnoRio;

/**
 * Holds an object pair, key -> value
 */
public class ObjectPair extends KeyValuePair
{
  public ObjectPair(Object key, Object value)
  {
   super(key, value);
  }
}
