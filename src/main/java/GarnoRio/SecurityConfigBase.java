/*
 * Holds shared settings and per-instance state for a component: static byte constants and the
 * platform and FIPS flags set at class load, a charset state whose mode comes from the default
 * locale, a sync object that guards a pending error and warning, and a dispatcher for config
 * strings. The constructor sets the sync object first and rejects null, because setException and
 * throwPendingErrors lock on it. setState, validateState and reportStatus do nothing here and are
 * meant for subclasses to override.
 */
package GarnoRio;

import java.io.File;
import java.util.Locale;

public class SecurityConfigBase{
    
    public  static final byte[]     EMPTY_BYTES = new byte[0];
    public  static final char[]     EMPTY_CHARS = new char[0];

    /**
     * These arrays are filled with CR (13) and LF (10) in the static block below.
     */
    public  static final byte[]     CR_BYTE = new byte[1];
    public  static final byte[]     LF_BYTE = new byte[1];
    public  static final byte[]     CRLF_BYTES = new byte[2];
    public  static final byte[]     DOUBLE_CRLF_BYTES = new byte[4];

    /**
     * Falls back to CRLF when the property is not set.
     */
    public  static final String     LINE_SEPARATOR = System.getProperty("line.separator", "\r\n");
    public  static final byte[]  	LINE_SEPARATOR_BYTES = ByteMemory.toBytes(LINE_SEPARATOR);
    public  static final String     FILE_SEPARATOR                    = File.separator;
    
    /**
     * A value of true means to use the platform security API.
     * A value of false means to use the managed implementation.
     */
    public static boolean 	usePlatformSecurity = true;

    /**
     * A value of true means to use FIPS compliant algorithms/implementations.
     */
    public static boolean 	useFipsCompliant = false;

    public boolean started = false;

    protected	CharsetState 	encodingState = new CharsetState(false);
    /**
     * Only the first error is kept until it is cleared or thrown; see setException.
     */
    protected	CodedException2 pendingError = null;
    protected	CodedException2 pendingWarning = null;

    protected boolean completed = false;
    /**
     * Stays null until the constructor calls setSyncObject.
     */
    protected Object syncLock = null;

    static {
    	CR_BYTE[0]				= 13;
        LF_BYTE[0]				= 10;
        
        CRLF_BYTES[0]         	= 13;
        CRLF_BYTES[1]         	= 10;
        
        DOUBLE_CRLF_BYTES[0]  	= 13;
        DOUBLE_CRLF_BYTES[1]  	= 10;
        DOUBLE_CRLF_BYTES[2]  	= 13;
        DOUBLE_CRLF_BYTES[3]  	= 10;
        
    	// Dalvik is detected by VM name, ignoring case; if the property is missing, the platform
    	// API setting is kept.
    	boolean isDalvik = false;
        final String vmName = System.getProperty("java.vm.name");
        if (vmName != null) {
            isDalvik = vmName.equalsIgnoreCase("Dalvik");
        }
        if (isDalvik) {
            // Dalvik VMs default to the managed implementation
            usePlatformSecurity = false;
        }
        
    	useFipsCompliant = false;
    }
    
    protected SecurityConfigBase( Object syncSource ) {
        // The sync object must be set before anything can lock on it, so a null argument fails
        // here with code 202.
        this.setSyncObject( syncSource );
        setCharsetMode( this.detectLocaleMode() );
    }

    /**
     * Calls setState with the negated completed flag, then marks this instance completed.
     */
    public void toggleState() {
        try {
            // The finally block marks completed even when setState throws, so the first call
            // passes true and every later call passes false.
            setState(!completed);
        } finally {
            completed = true;
        }
    }
    
    public void setState( boolean shouldStart ) {
    }

    /**
     * Fetch synchronization object
     * @return sync object
     */
    public Object getSyncObject() {
        return syncLock;
    }

    /**
     * Set synchronization object
     * @param obj
     */
    public void setSyncObject(Object obj){
        if (obj==null) {
            throw new CodedException2(202, "Synchronization object cannot be null.");
        }
        syncLock = obj;
    }
    
    /**
     * Detect Locale
     */
    protected int detectLocaleMode() {
        int mode = 0;
        Locale locale = Locale.getDefault();
        // Gives mode 1 for ja_JP or for plain ja; any other locale gives 0, including ja with
        // another country such as ja_US.
        if ( (locale.equals(Locale.JAPAN)) || (locale.equals(Locale.JAPANESE)) ) {
        	mode=1;
        }
        return mode;
    }
    
    public void validateState( boolean requireCompleted ) throws CodedException2 {
    }
    
    public boolean supportsBlocking() {
    	return false;
    }
    
    public void setCharsetMode( int mode ){
        encodingState.setMode( mode );
    }
    
    public int getCharsetMode(){
        return encodingState.getMode();
    }

    public void setEncoding( String enc ) {
    	encodingState.setCharset( enc );
    }

    public String getEncoding() {
        return encodingState.getCharset();
    }

    /**
     * Set/report exception
     */
    public void setException(Exception ex) {
        // A null argument clears the pending error. Otherwise the first error is kept and later
        // ones are dropped until it is cleared, and an exception that is not a CodedException2 is
        // wrapped in one.
        synchronized (syncLock) {
            if (ex==null) {
                pendingError = null;
            } else {
                if (pendingError == null) {
                    pendingError = (ex instanceof CodedException2) ? (CodedException2)ex : new CodedException2(ex);
                }
            }
        }
    }

    protected CodedException2 getException(){
        return pendingError;
    }

    protected void throwPendingErrors() throws CodedException2 {
        synchronized (syncLock) {
            if (pendingError != null) {
                try {
                    // The finally clears the field as the error is thrown, so each error is raised
                    // once. An error takes priority, and any warning waits for the next call.
                    throw pendingError;
                } finally {
                    pendingError = null;
                }
            } else if (pendingWarning != null) {
                try {
                    throw pendingWarning;
                } finally {
                    pendingWarning = null;
                }
            }
        }
    }

    protected String applyConfig(ConfigProperty property) throws CodedException2 {
    	// Each known name reports its current value as a string when the property is a query, and
    	// otherwise sets it. A setter returns the empty string, and an unknown name fails with
    	// code 202.
    	if (property.hasName("UsePlatformSecurityAPI")) {
    		if (property.isQuery()) {
    			return "" + usePlatformSecurity;
    		} else {
    			usePlatformSecurity = property.getBoolean();
    		}
    	}
    	else if (property.hasName("UseManagedSecurityAPI")) {
    		if (property.isQuery()) {
    			// This name is the inverse view of the same flag, so setting it true turns the
    			// platform API off.
    			return "" + !usePlatformSecurity;
    		} else {
    			usePlatformSecurity = !property.getBoolean();
    		}
    	}
    	else if (property.hasName("UseFIPSCompliantAPI")) {
    		if (property.isQuery()) {
    			return "" + useFipsCompliant;
    		} else {
    			useFipsCompliant = property.getBoolean();
    			// The registry is told about the new FIPS setting at once.
    			CryptoRegistry.setFipsCompliant(useFipsCompliant);
    		}
    	}
    	else if (property.hasName("CryptoProvider")) {
    		if (property.isQuery()) {
    			return CryptoRegistry.getProvider().getName();
    		} else {
    			CryptoRegistry.setProvider((Object) property.getRawValue());
    		}
    	}
        else if (property.hasName("charset") || property.hasName("encoding")) {
            if (property.isQuery()) {
                return this.getEncoding();
            } else {
                this.setEncoding(property.getValue());
            }
        }
        else if (property.hasName("charsetmode")) {
            if (property.isQuery()) {
                return "" + this.getCharsetMode();
            } else {
                this.setCharsetMode(property.getInt());
            }
        }
        else {
            throw new CodedException2(202, "Unknown config property name \""+ property.getName() + "\".");
        }
        return "";
    }
    
    public String setConfigProperty( String configProperty ) throws CodedException2 {
    	return applyConfig( new ConfigProperty(configProperty) );
    }
    
    public void reportError( CodedException2 ex ) {
        // A null exception is reported as status 0 with the message "OK".
        if( ex != null ) {
            this.reportStatus( ex.getCode(),ex.getMessage() );
        } else {
            this.reportStatus( 0, "OK" );
        }
    }

    public void reportStatus( int code, String message ) {
        // override to use
    }
}
