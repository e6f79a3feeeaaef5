package GarnoRio;

/**
 * Wrapper to hold a processing handle.
 */
class HandleWrapper {
    /**
     * Constructor
     * @param handle The handle to wrap.
     * @param offset The initial offset.
     */
    HandleWrapper(Handle handle, int offset) {
        this.handle = handle;
        this.offset = offset;
    }

    /**
     * Returns the current offset of the handle.
     * @return The current offset.
     */
    public int getOffset() {
        try {
            return HandleSupport.getOffset(handle);
        } catch(NoSuchAlgoException e) {
            throw new CryptoException2(e);
        }
    }

    /**
     * Sets the offset of the handle to the given value.
     * @param offset The new offset to set.
     */
    public void setOffset(int offset) {
        try {
            HandleSupport.setOffset(handle, offset);
            this.offset = offset;
        } catch(NoSuchAlgoException e) {
            throw new CryptoException2(e);
        }
    }

    /**
     * Flushes the handle.
     */
    public void flush() {
        StreamHandle sh = (StreamHandle) handle;
        sh.flush();
    }

    /**
     * Write data to the underlying handle.
     * @param data The data to write.
     * @throws NoSuchAlgoException On an error passed from the handle.
     */
    public void writeData(DataBuffer data) throws NoSuchAlgoException {
        StreamHandle sh = (StreamHandle)handle;
        sh.write(data);
    }

    /**
     * Reads data from the handle.
     *
     * @param fromBeginning The first read flag.
     * @return The data read.
     * @throws NoSuchAlgoException On an error thrown by the handle.
     */
    public DataBuffer read(boolean fromBeginning) throws NoSuchAlgoException {
        return readData(fromBeginning, true);
    }

    /**
     * Reads data from the handle.
     *
     * @param fromBeginning The first read flag.
     * @param allAsAdded The second read flag.
     * @return The data read.
     * @throws NoSuchAlgoException On an error thrown by the handle.
     */
    public DataBuffer readData(boolean fromBeginning, boolean allAsAdded) throws NoSuchAlgoException {
        StreamHandle sh = (StreamHandle)handle;
        return sh.read(fromBeginning, allAsAdded);
    }

    /**
     * Process a block of data through the handle.
     *
     * @param data The data to process.
     * @param chain The chaining mode.
     * @param mode The processing mode.
     * @return The processed data.
     * @throws NoSuchAlgoException On an error thrown by the handle.
     */
    public byte[] process(byte[] data, String chain, int mode) throws NoSuchAlgoException {
        StreamHandle sh = (StreamHandle)handle;
        sh.setMode(mode);
        return sh.process(data, chain);
    }

    /**
     * Verify the given block of data.
     *
     * @param data The data to verify.
     * @param chain The chaining mode of the data.
     * @param sig The signature to verify.
     * @return True if the signature was verified.
     * @throws NoSuchAlgoException On an error thrown by the handle.
     */
    public boolean verify(byte[] data, String chain, byte[] sig) throws NoSuchAlgoException {
        StreamHandle sh = (StreamHandle)handle;
        return sh.verify(data, chain, sig);
    }

    private Handle handle = null;
    private int offset;
}
