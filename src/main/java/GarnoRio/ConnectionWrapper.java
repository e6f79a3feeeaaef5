/*
 * Wraps a socket connection for a ConnectionManager. Each event callback is forwarded to the owner
 * together with this wrapper's connectionId, so the owner can tell connections apart. applyMode
 * only records the auto-commit flag that isAutoCommit returns, and cloning is refused with code
 * 702.
 */
package GarnoRio;

import java.io.InputStream;
import java.net.Socket;

public class ConnectionWrapper extends SocketConnection implements Cloneable
{
    private ConnectionManager owner;
    private int options;
    protected boolean autoCommit;
    protected String connectionId;
    
    ConnectionWrapper(final ConnectionManager owner, final Socket socket, final Object o, final String connectionId) {
        super(null, socket, o);
        this.owner = null;
        this.options = 0;
        this.autoCommit = false;
        this.connectionId = null;
        this.owner = owner;
        // A non-zero options value arms the one-time packet filter in onDataIn. It is armed only
        // when the static secureMode flag is set at construction.
        this.options = (ConnectionWrapper.secureMode ? 16 : 0);
        this.connectionId = connectionId;
    }
    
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
    
    @Override
    public void onInfo(final int n, final String s) {
        this.owner.fireInfo((Object) this.connectionId, n, s);
    }
    
    @Override
    public void onDisconnected() {
        this.owner.fireDisconnected(this.connectionId);
    }
    
    @Override
    public void onDataIn(final byte[] array, final boolean b) {
        // While the filter is armed, a single packet starting with 20 0 0 12 is dropped
        if (this.options > 0 && array[0] == 20 && array[1] == 0 && array[2] == 0 && array[3] == 12) {
            this.options = 0;
            return;
        }
        // Reached for every packet the filter does not drop, so the filter is disarmed after the
        // first packet. For example, a second packet starting 20 0 0 12 is forwarded.
        this.options = 0;
        this.owner.fireDataIn((Object) this.connectionId, array, b);
    }
    
    @Override
    public void onWarning(final int n, final String s) {
        this.owner.fireWarning((Object) this.connectionId, n, s);
    }
    
    @Override
    public void onError(final int n, final String s) {
        this.owner.fireError((Object) this.connectionId, n, s);
    }
    
    @Override
    public void onCertificate(final byte[] array, final String s, final String s2, final String s3, final boolean[] array2) {
        this.owner.fireCertificate(this.connectionId, array, s, s2, s3, array2);
    }
    
    @Override
    public void onLog(final String s) {
        this.owner.fireLog(this.connectionId, s);
    }
    
    @Override
    public Object clone() {
        // Always throws, so instances cannot be copied even though the class implements Cloneable.
        throw new CodedException(702, "Clone is not supported by Connection.");
    }
}
