/*
 * Wraps a session handle. Level reads and writes go through SessionLevels, and every other
 * operation casts the handle to NativeSession and delegates to it. The level methods turn
 * NoSuchAlgoException into the unchecked CryptoException2, while the delegating methods let it
 * propagate.
 */
package GarnoRio;

class SessionWrapper {
    private SessionHandle handle = null;
    /**
     * Set by the constructor and by a successful setLevel; getLevel does not read it.
     */
    private int          level;
    
    SessionWrapper(SessionHandle handle_a, int level_a) {
        handle = handle_a;
        level  = level_a;
    }
    
    /**
     * Reads the level from SessionLevels for this handle, not from the cached field.
     */
    public int getLevel() {
        try {
            return SessionLevels.get(handle);
        } catch (NoSuchAlgoException exc) {
            throw new CryptoException2(exc);
        }
    }
    
    public void setLevel(int level_a) {
        try {
            SessionLevels.set(handle, level_a);
            // Updated only after SessionLevels.set returns, so a failed set leaves the field
            // unchanged.
            level = level_a;
        } catch (NoSuchAlgoException exc) {
            throw new CryptoException2(exc);
        }
    }
    
    /**
     * A handle that is not a NativeSession makes this cast throw ClassCastException.
     */
    public void flush() {
        ((NativeSession)handle).flush();
    }
    
    public void submit(RsaKey req) throws NoSuchAlgoException {
        ((NativeSession)handle).submit(req);
    }    
    
    public RsaKey receive(boolean wait, boolean finalWait) throws NoSuchAlgoException {
        return ((NativeSession)handle).receive(wait, finalWait);
    }
    
    public byte[] wrapKey(byte[] key, boolean direct, byte[] id, Object cert, String certAlgId) throws NoSuchAlgoException {
        return ((NativeSession)handle).wrapKey(key, direct, id, cert, certAlgId);
    }

    public byte[] unwrapKey(byte[] blob, boolean direct, byte[] id, Object cert, String certAlgId) throws NoSuchAlgoException {
        return ((NativeSession)handle).unwrapKey(blob, direct, id, cert, certAlgId);
    }

    public byte[] sign(byte[] data, String certAlgId, boolean finalize, String mgfAlgId, int opType) throws NoSuchAlgoException {
        return ((NativeSession)handle).sign(data, certAlgId, finalize, mgfAlgId, opType);
    }

    public boolean verify(byte[] data, String type, byte[] sig, boolean isEnd, String mgfType, int lockType) throws NoSuchAlgoException {
        return ((NativeSession)handle).verify(data, type, sig, isEnd, mgfType, lockType);
    }
}
