package GarnoRio;

/** A result column as RowWriter describes it in COLMETADATA: name, TDS type, width, scale, precision, and whether it is nullable, read-only, a key. */
class TdsColumnInfo {
	String name;
	byte type;
	int width;
	int scale;
	int precision;
	boolean nullable;
	boolean readOnly;
	boolean key;
}
