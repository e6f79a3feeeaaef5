/*
 * Holds shared state and defaults for a connection: platform constants for line endings,
 * process-wide security switches, text charset handling, and a pending error and warning that can
 * be recorded at one point and rethrown later. Settings are read and written by name through
 * getConfigProperty, and error reporting goes through the overridable onError hook. The sync
 * object passed to the constructor guards the pending error and warning, and it must not be null.
 */
package GarnoRio;

import java.io.File;
import java.util.Locale;

public class ConnectionBase
{
    public static final byte[] emptyBytes = new byte[0];
    public static final char[] emptyChars = new char[0];
    /**
     * Single-byte CR and LF and the two- and four-byte CRLF sequences, filled in by the static
     * initializer.
     */
    public static final byte[] crBytes = new byte[1];
    public static final byte[] lfBytes = new byte[1];
    public static final byte[] crlfBytes = new byte[2];
    public static final byte[] doubleCrlfBytes = new byte[4];
    /**
     * Platform line separator, falling back to CRLF when the property is missing.
     */
    public static final String lineSeparator;
    public static final byte[] lineSeparatorBytes;
    public static final String fileSeparator;
    /**
     * Static, so changing it through one connection changes it for every instance; it starts true
     * except on the Dalvik VM.
     */
    public static boolean usePlatformSecurityApi;
    public static boolean useFipsCompliantApi;
    public boolean initialized = false;
    protected StringCodec textState = new StringCodec(false);
    protected CryptoException2 pendingError = null;
    protected CryptoException2 pendingWarning = null;
    protected boolean closed = false;
    protected Object syncLock = null;
    
    static {
        crBytes[0] = 13;
        lfBytes[0] = 10;
        crlfBytes[0] = 13;
        crlfBytes[1] = 10;
        doubleCrlfBytes[0] = 13;
        doubleCrlfBytes[1] = 10;
        doubleCrlfBytes[2] = 13;
        doubleCrlfBytes[3] = 10;
        lineSeparator = System.getProperty("line.separator", "\r\n");
        lineSeparatorBytes = Base64Codec3.toBytes(ConnectionBase.lineSeparator);
        fileSeparator = File.separator;
        ConnectionBase.usePlatformSecurityApi = true;
        String s;
        if ((s = System.getProperty("java.vm.name")) != null && s.equalsIgnoreCase("Dalvik")) {
            ConnectionBase.usePlatformSecurityApi = false;
        }
        ConnectionBase.useFipsCompliantApi = false;
    }
    
    protected ConnectionBase(final Object o) {
        this.setSyncObject(o);
        this.setCharsetMode(this.defaultCharsetMode());
    }
    
    public void close() {
        try {
            // Passes true on the first close and false on any later one; the finally marks the
            // connection closed even if setEnabled throws.
            this.setEnabled(!this.closed);
        }
        finally {
            this.closed = true;
        }
    }
    
    public void setEnabled(final boolean b) {
    }
    
    public void setSyncObject(final Object syncLock) {
        // setException and throwPending synchronize on this object, so a null lock is rejected
        // with code 202.
        if (syncLock == null) {
            throw new CryptoException2(202, "Synchronization object cannot be null.");
        }
        this.syncLock = syncLock;
    }
    
    /**
     * Returns 1 when the default locale is Japan or Japanese, otherwise 0.
     */
    protected int defaultCharsetMode() {
        final Locale default1 = Locale.getDefault();
        if (default1.equals(Locale.JAPAN) || default1.equals(Locale.JAPANESE)) {
            return 1;
        }
        return 0;
    }
    
    public void applyMode(final boolean b) throws CryptoException2 {
    }
    
    public boolean isRaw() {
        return false;
    }
    
    public void setCharsetMode(final int n) {
        this.textState.setMode(n);
    }
    
    public int getCharsetMode() {
        return this.textState.getMode();
    }
    
    public void setEncoding(final String s) {
        this.textState.setCharset(s);
    }
    
    public String getEncoding() {
        return this.textState.getCharset();
    }
    
    public void setException(final Exception ex) {
        synchronized (this.syncLock) {
            // Null clears the pending error; otherwise only the first error is kept until it is
            // thrown, and other exception types are wrapped in CryptoException2.
            if (ex == null) {
                this.pendingError = null;
            }
            else if (this.pendingError == null) {
                this.pendingError = ((ex instanceof CryptoException2) ? ((CryptoException2)ex) : new CryptoException2(ex));
            }
        }
    }
    
    // Throws a stored error or warning once and clears it
    protected void throwPending() throws CryptoException2 {
        synchronized (this.syncLock) {
            // The error wins: when both are set, this call throws the error and the warning waits
            // for the next call.
            if (this.pendingError != null) {
                try {
                    throw this.pendingError;
                }
                finally {
                    this.pendingError = null;
                }
            }
            if (this.pendingWarning != null) {
                try {
                    throw this.pendingWarning;
                }
                finally {
                    this.pendingWarning = null;
                }
            }
        }
    }
    
    /**
     * Looks up one setting by name; a get request returns its value as text, while a set request
     * applies the value and returns an empty string. Unknown names throw code 202.
     */
    protected String getConfigProperty(final PropertyRequest propertyRequest) throws CryptoException2 {
        if (propertyRequest.matches("UsePlatformSecurityAPI")) {
            if (propertyRequest.isGet()) {
                return "" + ConnectionBase.usePlatformSecurityApi;
            }
            ConnectionBase.usePlatformSecurityApi = propertyRequest.getBoolean();
        }
        else if (propertyRequest.matches("UseManagedSecurityAPI")) {
            // Inverse view of the same flag: setting UseManagedSecurityAPI to true sets
            // usePlatformSecurityApi to false.
            if (propertyRequest.isGet()) {
                return "" + !ConnectionBase.usePlatformSecurityApi;
            }
            ConnectionBase.usePlatformSecurityApi = !propertyRequest.getBoolean();
        }
        else if (propertyRequest.matches("UseFIPSCompliantAPI")) {
            if (propertyRequest.isGet()) {
                return "" + ConnectionBase.useFipsCompliantApi;
            }
            // Stores the flag and passes it to CryptoConfig in one step.
            CryptoConfig.setFipsCompliant(ConnectionBase.useFipsCompliantApi = propertyRequest.getBoolean());
        }
        else if (propertyRequest.matches("CryptoProvider")) {
            if (propertyRequest.isGet()) {
                return CryptoConfig.getProvider().getName();
            }
            CryptoConfig.setProvider((Object) propertyRequest.getRawValue());
        }
        else if (propertyRequest.matches("charset") || propertyRequest.matches("encoding")) {
            // charset and encoding are two names for the same setting.
            if (propertyRequest.isGet()) {
                return this.getEncoding();
            }
            this.setEncoding(propertyRequest.getString());
        }
        else {
            if (!propertyRequest.matches("charsetmode")) {
                throw new CryptoException2(202, "Unknown config property name \"" + propertyRequest.getName() + "\".");
            }
            if (propertyRequest.isGet()) {
                return "" + this.getCharsetMode();
            }
            this.setCharsetMode(propertyRequest.getInt());
        }
        return "";
    }
    
    public String getProperty(final String s) throws CryptoException2 {
        return this.getConfigProperty(new PropertyRequest(s));
    }
    
    /**
     * A null exception is reported as code 0 with the message OK.
     */
    public void reportError(final CryptoException2 ex) {
        if (ex != null) {
            this.onError(ex.getCode(), ex.getMessage());
        }
        else {
            this.onError(0, "OK");
        }
    }
    
    /**
     * Empty hook; subclasses override it to receive error codes and messages.
     */
    public void onError(final int n, final String s) {
    }
    
    public int stringLength(final String s) {
        return s.length();
    }
    
    public int compareStrings(final String first, final String second) {
        return first.compareTo(second);
    }
}
