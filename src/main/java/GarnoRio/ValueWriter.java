/*
 * Declares callbacks for recording a message code, named arguments, field values, counts, a name
 * and flagged position ranges. Implementations decide how to store them.
 */
package GarnoRio;

public interface ValueWriter {

    void setMessage(int code, String message);

    void setArguments(String name, String message,String[] arguments);

    void setValue(String fieldName,String arguments);

    void setNamedValue(String type,String fieldName,String formatXML);

    void setCount(String name,int count);

    void setName(String name);

    void setFlags(long and,int startPos,int endPos,boolean[] mask);
}
