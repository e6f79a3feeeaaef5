/*
 * Plain holder for a message part, defaulting to empty data, mime type and name.
 */
package GarnoRio;

class MessagePart {
	public Certificate2 schema;
	public byte[] data;
	public String mimeType;
	public String name;
	
	public MessagePart() {
		schema = null;
		data = ByteMemory.EMPTY;
		mimeType = "";
		name = "";
	}
}
