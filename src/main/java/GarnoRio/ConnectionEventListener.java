/*
 * Declares the events a listener receives about connections: connecting and disconnecting, client
 * certificate checks, errors, logs, changed variables, bytes received and sent, and connection
 * requests. Java arrays are mutable, so an implementer can write into the boolean[] arguments of
 * fireSSLClientAuthentication and fireConnectionRequest, and the caller holding those arrays sees
 * the change.
 */
package GarnoRio;

public interface ConnectionEventListener {
    public void fireConnected(String uri, int id, String reuseKey);
    public void fireDisconnected(String uri, int id, String reuseKey);
    public void fireSSLClientAuthentication(String host, byte[] cert, String certId, String certIssuer, String certName, boolean[] authenticated);
    public void fireError(String severity, int status, String text);
    public void fireLogs(int level, String host, int id, String function, String[] params, byte[] data);
    public void fireVariableChanged(String host, String name, String newValue);
    public void fireReceived(String path, byte[] buffer);
    public void fireSent(String path, byte[] buffer);
    public void fireConnectionRequest(String server, int port, boolean[] needProxy);
}
