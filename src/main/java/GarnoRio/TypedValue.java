/*
 * Reads and writes a DER structure's value as one of six kinds chosen by valueType. Each typed
 * getter and setter first calls checkType, so using the wrong kind throws CryptoException2.
 * Setters build the bytes, store them with setValue and then call encode(); the time getters call
 * decode() before reading. The constructor leaves valueType at 0, which matches no kind, so setInt
 * or setIntWithFlag must run before any typed accessor.
 */
package GarnoRio;

public class TypedValue extends DerStructure {

	private int valueType;
	private TextBuffer buffer;
	/**
	 * Number of tab characters toString writes before the value line.
	 */
	protected int indent;
	public TypedValue() {
		buffer = new TextBuffer();
		valueType = 0;
		indent = 1;
	}

	public void setInt(int source, int type) {
		setTag(source);
		valueType = type;
	}

	public void setIntWithFlag(int source, int type, boolean flag) {
		setTag(source,flag);
		valueType = type;
	}

	public String getString() {  
		checkType(1);
		buffer.clear();
		Asn1Names.readString(buffer, getValue(), 0, getValueLength());
		return buffer.getText();
	}

	public void setString(String source) {
		TextBuffer value = new TextBuffer(); 
		checkType(1);
		Asn1Names.writeString(value, source);
		setValue(value.getBytes(), value.getLength());
		encode();
	}

	public long getTime() {
		checkType(2);
		decode();
		// A value with no decoded long falls back to the current time from Asn1Names.now() instead
		// of failing.
		if(hasLongValue()) {
			return getLongValue();
		} 
		return Asn1Names.now();
	}

	public void setTime(long utc) {
		TextBuffer source = new TextBuffer(); 
		checkType(2);
		writeTime(source, utc);
		setValue(source.getBytes(), source.getLength());
		encode();
	}

	public int getTimeSeconds() { 
		checkType(6);
		decode();
		// Reads the decoded value as a 4-byte integer, matching the width setTimeSeconds writes.
		return readInteger(4);
	}

	public void setTimeSeconds(int seconds) {
		TextBuffer source = new TextBuffer(); 
		checkType(6);
		writeInteger(source, seconds, 4);
		setValue(source.getBytes(), source.getLength());
		encode();
	}

	public byte[] getKeyId() { 
		checkType(3);
		return getValue();
	}

	public void setKeyId(byte[] source, int len) {      	  
		checkType(3);
		setValue(source, len);
		encode();
	}

	public byte[] getBytes() { 
		checkType(4);
		return getValue();
	}

	public int getBytesLength() { 
		checkType(4);
		return getValueLength();
	}

	public void setBytes(byte[] source, int len) {   
		checkType(4);
		setValue(source, len);
		encode();
	}

	public boolean getBool() {
		checkType(5);
		// An empty value reads as false, and any nonzero first byte reads as true, so a stored
		// 0x02 gives true.
		return getValueLength() >= 1 && getValue()[0] != 0;
	}

	public void setBool(boolean source) {  
		TextBuffer wrapper = new TextBuffer(); 
		wrapper.append((byte)(source? 1 : 0));
		checkType(5);
		setValue(wrapper.getBytes(), 1);
		encode();
	}

	// value types: 1 string, 2 time, 3 key id, 4 bytes, 5 bool, 6 time in seconds
	private void checkType(int type) throws CryptoException2 {  
		if (type != valueType) {
			throw new CryptoException2(111, "The value type is not match.");
		}
	}

	/* return String object representing this TypedValue object */
	@Override
	public String toString() {
		// The parent call fills the shared out buffer first; the lines below append to it, so this
		// call must stay first.
		super.toString();
		out.append("\r\n");
		for(int i = indent; i > 0; i--) out.append('\t');
		switch(valueType) {
		case 1: out.append("String: ");
		out.append(getString());
		break;

		case 2: out.append("Time: ");
		Asn1Names.formatTime(getTime(), "dd-MMM-yyyy HH:mm:ss", out);
		break;

		case 6: out.append("Time(seconds): "); out.append(getTimeSeconds());
		break;

		case 3: out.append("KeyId: "); Asn1Names.appendHex(getKeyId(), 8, out);
		break;

		case 4: out.append("Bytes: "); Asn1Names.appendHex(getBytes(), getBytesLength(), out);
		break;

		case 5: out.append("Bool: "); out.append(getBool()? "True" : "False");
		break;

		// Kind 0 or any other unknown kind prints a marker here rather than throwing.
		default: out.append("Unknown value type!!!");
		break;
		}
		return out.getText();
	}


}
