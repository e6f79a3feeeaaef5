/*
 * Callback contract whose implementers receive element starts with namespace details, integer ids,
 * id-string and id-long pairs, strings and binary data with naming details, each through its own
 * method.
 */
package GarnoRio;

public interface ParseHandler {
    public void onStartElement(String localName, int spaceId, String nsURI);

    public void onIntValue(int id);

    public void onIntString(int id, String value);

    public void onString(String content);
    public void onIntStringAlt(int attrId, String value);
    public void onBinary(byte[] data, String alias, String classname, String method, boolean[] initOnLoad);
    public void onStringAlt(String content);
    public void onIntAlt(int id);
    public void onIntLongInt(int attrId, long value, int optAttribute);
}
