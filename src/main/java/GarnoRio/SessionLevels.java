package GarnoRio;

/** The key size, in bits, of an engine handle. */
class SessionLevels {
	static int get(SessionHandle handle) throws NoSuchAlgoException {
		return ((NativeSession) handle).getKeySize();
	}

	static void set(SessionHandle handle, int bits) throws NoSuchAlgoException {
		((NativeSession) handle).setKeySize(bits);
	}
}
