/*
 * Adapts a socket connection to a ConnectionManager: each callback is forwarded to the owner
 * tagged with this connection's id, so the manager can tell connections apart. It also records an
 * auto-commit flag and, in secure mode, drops one specific packet if it is the first data to
 * arrive. Cloning is refused.
 */
package GarnoRio;

import java.io.InputStream;
import java.net.Socket;

public class ConnectionWrapper extends SocketConnection implements Cloneable
{
    private ConnectionManager owner;
    /**
     * 16 when secureMode was set at construction, else 0; any nonzero value arms the one-time
     * packet filter in onDataIn.
     */
    private int options;
    protected boolean autoCommit;
    protected String connectionId;
    
    ConnectionWrapper(final ConnectionManager owner, final Socket socket, final Object uri, final String connectionId) {
        super(null, socket, uri);
        this.owner = null;
        this.options = 0;
        this.autoCommit = false;
        this.connectionId = null;
        this.owner = owner;
        this.options = (ConnectionWrapper.secureMode ? 16 : 0);
        this.connectionId = connectionId;
    }
    
    /**
     * Only records the flag; no other state changes.
     */
    @Override
    public void applyMode(final boolean autoCommit) {
        this.autoCommit = autoCommit;
    }
    
    @Override
    public boolean isAutoCommit() {
        return this.autoCommit;
    }
    
    public void loadStream(final InputStream inputStream) {
        this.attachStream(inputStream);
    }
    
    public String getConnectionId() {
        return this.connectionId;
    }
    
    public String getSource() {
        return this.describe();
    }
    
    /**
     * Every forwarded event carries connectionId, which is how the owner's listeners know which
     * connection raised it.
     */
    @Override
    public void onInfo(final int code, final String text) {
        this.owner.fireInfo(this.connectionId, code, text);
    }
    
    @Override
    public void onDisconnected() {
        this.owner.fireDisconnected(this.connectionId);
    }
    
    @Override
    public void onDataIn(final byte[] data, final boolean endOfStream) {
        // While the filter is armed, a single packet starting with 20 0 0 12 is dropped
        if (this.options > 0 && data[0] == 20 && data[1] == 0 && data[2] == 0 && data[3] == 12) {
            this.options = 0;
            return;
        }
        // Reset on every packet, so the filter only ever checks the first data received after
        // construction.
        this.options = 0;
        this.owner.fireDataIn(this.connectionId, data, endOfStream);
    }
    
    @Override
    public void onWarning(final int code, final String text) {
        this.owner.fireWarning(this.connectionId, code, text);
    }
    
    @Override
    public void onError(final int code, final String text) {
        this.owner.fireError(this.connectionId, code, text);
    }
    
    @Override
    public void onCertificate(final byte[] certificate, final String subject, final String issuer, final String status, final boolean[] accept) {
        this.owner.fireCertificate(this.connectionId, certificate, subject, issuer, status, accept);
    }
    
    @Override
    public void onLog(final String line) {
        this.owner.fireLog(this.connectionId, line);
    }
    
    /**
     * Always throws code 702, so a wrapper cannot be copied through clone.
     */
    @Override
    public Object clone() {
        throw new CodedException(702, "Clone is not supported by Connection.");
    }
}
