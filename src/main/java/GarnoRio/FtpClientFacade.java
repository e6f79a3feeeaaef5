/*
 * Wraps an FtpClient behind a facade whose setters and operations delegate to it and turn checked
 * CodedException2 failures into UncheckedCodedException, so callers need no throws clauses. The
 * constructor builds the client with this object as its event handler and applies defaults while
 * the client's initializing flag is raised, ignoring any CodedException2 they throw. Proxy
 * settings go through the client's proxy object, and the integer proxy and data types also have
 * name forms that map both ways. Directory entries are read by index from the client's entry list.
 * Events arriving through the notify methods are passed to an optional FtpListener that can be
 * replaced at any time.
 */
package GarnoRio;

import java.io.InputStream;
import java.io.OutputStream;

public class FtpClientFacade implements FtpEventHandler {
    /**
     * Integer codes taken by setProxyType and returned by getProxyType; setProxyTypeName maps
     * names onto them, and SOCKS5 is handled as the literal 3 alongside them.
     */
    public static final int PROXY_NONE = 0;
    public static final int PROXY_TUNNEL = 1;
    public static final int PROXY_SOCKS4 = 2;    

    /**
     * Created in the constructor; every other member dereferences it directly, and only dispose
     * tests it for null.
     */
    private FtpClient client = null;
    /**
     * May be null, in which case each notify method drops its event; setListener can replace it at
     * any time.
     */
    private FtpListener listener = null;
    
    /**
     * Builds a facade with no listener, so events are dropped until setListener is called.
     */
    public FtpClientFacade() {
        this(null);
    }
    
    public FtpClientFacade(FtpListener listener) {
        this.listener = listener;
        try {
            // Passes this facade for both constructor arguments; as an FtpEventHandler it is where
            // the client's notify calls arrive.
            client = new FtpClient(this,this);
            // The initializing flag stays raised while the defaults below are applied. The
            // defaults are empty strings, verbose off, debug on, a timeout of 60 and data type 0,
            // which getDataTypeName reports as DEFAULT.
            client.initializing = true;
            client.setAutoMode(false);
client.setHost("");
client.setLabel(""); 
client.setVerbose(false);
client.setDebugEnabled(true);
client.setUserName("");
client.setDefaultDirectory("");
client.setTimeZone("");
client.setLanguage("");
client.setTimeout(60);
client.setDataType(0);
client.setRemoteDirectory("");

        } catch (CodedException2 e) { }
        // Reached even when a default setter threw, because the catch above ignores
        // CodedException2, so once the client exists the flag is lowered.
        client.initializing = false;
    }
    
    /**
     * The new listener takes effect on the next notify call; passing null silences events.
     */
    public void setListener(FtpListener listener) {
        this.listener = listener;    
    }
    
    public java.lang.String getHost() {
        return this.client.getHost();
    }
    
    /**
     * Setters and operations follow one pattern: the call goes to the client, and a checked
     * CodedException2 is rethrown wrapped in UncheckedCodedException. Plain getters return the
     * client's value with no wrapping.
     */
    public void setHost(java.lang.String param) {
        try {
            this.client.setHost(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * Only a setter is exposed for the login password; nothing in the facade reads it back.
     */
    public void setPassword(java.lang.String param) {
        try {
            this.client.setPassword(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public boolean isConnected() {
        return this.client.isConnected();
    }
    
    public void setPassiveMode(boolean param) 
    {
        try {
            this.client.setPassiveMode(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * Size of the client's entry list; valid indexes for the per-entry accessors run from 0 to
     * this value minus 1, so 3 entries allow 0, 1 and 2.
     */
    public int getEntryCount() {
        return this.client.getEntries().size();
    }
    
    /**
     * Each per-entry accessor re-reads getEntries, takes the element at the index and casts it to
     * FtpEntry, so the list must hold FtpEntry objects; the index is not checked here.
     */
    public java.lang.String getEntryName(int param) {
        return ((FtpEntry)
            this.client
                .getEntries()
                .elementAt(param))
                .getName();
    }
    
    public java.lang.String getEntryPath(int param) {
        return ((FtpEntry)
            this.client
                .getEntries()
                .elementAt(param))
                .getPath();
    }
    
    public long getEntrySize(int param) {
        return ((FtpEntry)
            this.client
                .getEntries()
                .elementAt(param))
                .getSize();
    }
    
    /**
     * The date is returned as the string the entry holds; no parsing or time zone handling happens
     * in this method.
     */
    public java.lang.String getEntryDate(int param) {
        return ((FtpEntry)
            this.client
                .getEntries()
                .elementAt(param))
                .getDate();
    }
    
    public boolean isEntryDirectory(int param) {
        return ((FtpEntry)
            this.client
                .getEntries()
                .elementAt(param))
                .isDirectory();
    }
    
    public boolean isLoggedIn() {
        return this.client.isLoggedIn();
    }
    
    public long getBytesTransferred() {
        return this.client.getBytesTransferred();
    }
    
    public java.lang.String getCurrentDirectory() {
        return this.client.getCurrentDirectory();
    }
    
    /**
     * A fresh ListCommand is built on each call and handed to the client, so the facade keeps no
     * listing state between calls.
     */
    public void listDirectory() {
        try {
            this.client.listDirectory(new ListCommand());
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * Read from the client's proxy object on each call; getProxyTypeName turns the result into a
     * name.
     */
    public int getProxyType() {
        return this.client.getProxy().getType();
    }
    
    /**
     * Example: a proxy type of 2 gives SOCKS4. A value such as 4 reaches the default case, whose
     * CodedException2 is caught just below and rethrown as UncheckedCodedException.
     */
    public java.lang.String getProxyTypeName() {
        try {
            int value = getProxyType();
            switch (value) {
                case 0: return "NONE";
                case 1: return "TUNNEL";
                case 2: return "SOCKS4";
                case 3: return "SOCKS5";
                default: throw new CodedException2("The Enum value '" + value + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * The integer is passed straight to the proxy object with no range check here; the proxy's
     * setter decides whether a value such as 4 is rejected.
     */
    public void setProxyType(int param) {
        try {
            this.client.getProxy().setType(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * Inverse of getProxyTypeName. Matching ignores case, so socks4 and SOCKS4 both set type 2 and
     * SOCKS5 sets 3; null or any other name throws, wrapped like the other failures.
     */
    public void setProxyTypeName(java.lang.String param) {
        try {
            if (param == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (param.equalsIgnoreCase("NONE")) {
                setProxyType(FtpClientFacade.PROXY_NONE);
            } else if (param.equalsIgnoreCase("TUNNEL")) {
                setProxyType(FtpClientFacade.PROXY_TUNNEL);
            } else if (param.equalsIgnoreCase("SOCKS4")) {
                setProxyType(FtpClientFacade.PROXY_SOCKS4);
            } else if (param.equalsIgnoreCase("SOCKS5")) {
                setProxyType(3);
            } else {
                throw new CodedException2("The Enum string value '" + param + "' is invalid.");
            }
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * The proxy getters and setters all go through client.getProxy(), the same object whose type
     * the methods above change.
     */
    public java.lang.String getProxyHost() {
        return this.client.getProxy().getHost();
    }
    
    public void setProxyHost(java.lang.String param) {
        try {
            this.client.getProxy().setHost(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getProxyUser() {
        return this.client.getProxy().getUser();
    }
    
    public void setProxyUser(java.lang.String param) {
        try {
            this.client.getProxy().setUser(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public int getProxyPort() {
        return this.client.getProxy().getPort();
    }
    
    public void setProxyPort(int param) {
        try {
            this.client.getProxy().setPort(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getProxyPassword() {
        return this.client.getProxy().getPassword();
    }
    
    /**
     * Unlike the login password, the proxy password can be read back through getProxyPassword.
     */
    public void setProxyPassword(java.lang.String param) {
        try {
            this.client.getProxy().setPassword(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public boolean isOpen() {
        return this.client.isOpen();
    }
    
    public java.lang.String getServerVersion() {
        return this.client.getServerVersion();
    }
    
    public java.lang.String getRemoteSystem() {
        return this.client.getRemoteSystem();
    }
    
    public void setLabel(java.lang.String param) {
        try {
            this.client.setLabel(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getCharset() {
        return this.client.getCharset();
    }
    
    /**
     * getCharset and setEncoding are separate client calls; the facade does not link the two
     * values.
     */
    public void setEncoding(java.lang.String param) {
        try {
            this.client.setEncoding(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public boolean isKeepAlive() {
        return this.client.isKeepAlive();
    }
    
    public void setVerbose(boolean param) {
        try {
            this.client.setVerbose(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public boolean isDebug() {
        return this.client.isDebug();
    }
    
    /**
     * The constructor enables debug by default, so pass false to turn it off.
     */
    public void setDebugEnabled(boolean param) {
        try {
            this.client.setDebugEnabled(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getUserName() {
        return this.client.getUserName();
    }
    
    public void setUserName(java.lang.String param) {
        try {
            this.client.setUserName(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getRootDirectory() {
        return this.client.getRootDirectory();
    }
    
    public void setDefaultDirectory(java.lang.String param) {
        try {
            this.client.setDefaultDirectory(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getTimeZone() {
        return this.client.getTimeZone();
    }
    
    public void setTimeZone(java.lang.String param) {
        try {
            this.client.setTimeZone(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getLanguage() {
        return this.client.getLanguage();
    }
    
    public void setLanguage(java.lang.String param) {
        try {
            this.client.setLanguage(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public int getBufferSize() {
        return this.client.getBufferSize();
    }
    
    /**
     * The size is passed on as given; zero or negative values are left to the client to accept or
     * reject.
     */
    public void setBufferSize(int param) {
        try {
            this.client.setBufferSize(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getLocalAddress() {
        return this.client.getLocalAddress();
    }
    
    public void setLocalAddress(java.lang.String param) {
        try {
            this.client.setLocalAddress(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public int getTimeout() {
        return this.client.getTimeout();
    }
    
    /**
     * The constructor starts the client with 60; the value is passed on unchanged.
     */
    public void setTimeout(int param) {
        try {
            this.client.setTimeout(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public int getDataType() {
        return this.client.getDataType();
    }
    
    /**
     * Maps 0, 1 and 2 to DEFAULT, ASCII and BINARY; any other stored value throws
     * UncheckedCodedException instead of returning a name.
     */
    public java.lang.String getDataTypeName() {
        try {
            int value = getDataType();
            switch (value) {
                case 0: return "DEFAULT";
                case 1: return "ASCII";
                case 2: return "BINARY";
                default: throw new CodedException2("The Enum value '" + value + "' is invalid.");
            }
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void setDataType(int param) {
        try {
            this.client.setDataType(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * Inverse of getDataTypeName and case-insensitive: binary sets 2, while null or an unknown
     * name such as EBCDIC throws, wrapped.
     */
    public void setDataTypeName(java.lang.String param) {
        try {
            if (param == null) {
                throw new CodedException2("The Enum string value can't be null.");
            }
            if (param.equalsIgnoreCase("DEFAULT")) {
                setDataType(0);
            } else if (param.equalsIgnoreCase("ASCII")) {
                setDataType(1);
            } else if (param.equalsIgnoreCase("BINARY")) {
                setDataType(2);
            } else {
                throw new CodedException2("The Enum string value '" + param + "' is invalid.");
            }
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public java.lang.String getRemoteDirectory() {
        return this.client.getRemoteDirectory();
    }
    
    public void setRemoteDirectory(java.lang.String param) {
        try {
            this.client.setRemoteDirectory(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void connect() {
        try {
            this.client.connect();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void disconnect() {
        try {
            this.client.disconnect();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * Returns the client's resolved path unchanged; a failure surfaces as UncheckedCodedException
     * like the void operations.
     */
    public java.lang.String resolveRemotePath(java.lang.String param) {
        try {
            return this.client.resolveRemotePath(param);
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void changeDirectory(java.lang.String param) {
        try {
            this.client.changeDirectory(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void cancelTransfer() {
        try {
            this.client.cancelTransfer();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void login() {
        try {
            this.client.login();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void logout() {
        try {
            this.client.logout();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void reinitialize() {
        try {
            this.client.reinitialize();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void close() {
        try {
            this.client.close();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void sendNoop() {
        try {
            this.client.sendNoop();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void renewSession() {
        try {
            this.client.renewSession();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void downloadFile(java.lang.String param) {
        try {
            this.client.downloadFile(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void deleteFile(java.lang.String param) {
        try {
            this.client.deleteFile(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void renameFile(java.lang.String param) {
        try {
            this.client.renameFile(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * The stream is handed to the client as is; this method does not close it.
     */
    public void retrieveTo(OutputStream param) {
        try {
            this.client.retrieveTo(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * As with retrieveTo, the input stream is passed through and not closed here.
     */
    public void storeFrom(InputStream param) {
        try {
            this.client.storeFrom(param);
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void resetListeners() {
        try {
            this.client.resetListeners();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    public void abortListing() {
        try {
            this.client.abortListing();
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    /**
     * Tests client for null before use, so it does nothing if no client was created.
     */
    public void dispose() {
        try {
            if (this.client != null) {
                this.client.dispose();
            }
            return;
        } catch (CodedException2 e) {
            throw new UncheckedCodedException(e);
        }
    }
    
    // FtpEventHandler callbacks, forwarded to the listener when one is set.
    
    public void notifyReply(java.lang.String param1, int param2, java.lang.String param3) {
        // Each notify method reads the listener field at call time and forwards its arguments
        // unchanged to the matching on method, so a listener set mid-session receives only later
        // events.
        if (this.listener != null) {
            this.listener.onReply(param1, param2, param3);
        }
    }
    
    public void notifyFileInfo(java.lang.String param1, java.lang.String param2, boolean param3, long param4, java.lang.String param5) {
        if (this.listener != null) {
            this.listener.onFileInfo(param1, param2, param3, param4, param5);
        }
    }
    
    public void notifyStatus(int param1) {
        if (this.listener != null) {
            this.listener.onStatus(param1);
        }
    }
    
    public void notifyResponse(int param1, java.lang.String param2) {
        if (this.listener != null) {
            this.listener.onResponse(param1, param2);
        }
    }
    
    public void notifyMessage(int param1, java.lang.String param2) {
        if (this.listener != null) {
            this.listener.onMessage(param1, param2);
        }
    }
    
    public void notifyCode(int param1) {
        if (this.listener != null) {
            this.listener.onCode(param1);
        }
    }
    
    /**
     * This method does not copy the byte array; the listener receives the same array reference the
     * client passed in.
     */
    public void notifyData(int param1, long param2, int param3, byte[] param4) {
        if (this.listener != null) {
            this.listener.onData(param1, param2, param3, param4);
        }
    }
}
