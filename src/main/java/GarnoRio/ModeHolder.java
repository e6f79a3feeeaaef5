package GarnoRio;

class ModeHolder {

	public static final int KIND_DEFAULT = 0;
	public static final int KIND_ALT = 1;
	public static final int KIND_LAST = 2;

	public int kind = KIND_DEFAULT;
	public String label = null;
	public String hint = null;
}
