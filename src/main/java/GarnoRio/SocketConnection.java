/*
 * Thin subclass passing owner, an optional socket and a URI to SocketConnectionBase; the
 * two-argument form passes a null socket.
 */
package GarnoRio;

import java.net.Socket;

public class SocketConnection extends SocketConnectionBase {

	public SocketConnection(Object owner, Object uri) {
		this(owner, null, uri);
	}

	public SocketConnection(Object owner, Socket socket, Object uri) {
		super(owner, socket, uri);
	}
}
