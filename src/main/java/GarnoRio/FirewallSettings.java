package GarnoRio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/** The firewall a socket connection goes through: type 0 NONE, 1 TUNNEL (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5, with host, port, user, password. */
public class FirewallSettings {
	private int type = 0;
	private String host = "";
	private int port = 0;
	private String user = "";
	private String password = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		if (type < 0 || type > 3)
			throw new CodedException2(202, "Invalid firewall type " + type + ".");
		this.type = type;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host == null ? "" : host;
	}

	public int getPort() {
		return port != 0 ? port : (type == 1 ? 80 : 1080);
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	boolean isActive() {
		return type != 0 && host.length() > 0;
	}

	/** Asks the firewall, on a socket connected to it, to open the way to host:port. */
	void negotiate(Socket socket, String targetHost, int targetPort) throws IOException {
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		byte[] name = targetHost.getBytes("ISO-8859-1");
		if (type == 1) {
			String request = "CONNECT " + targetHost + ":" + targetPort + " HTTP/1.0\r\n";
			if (user.length() > 0)
				request += "Proxy-Authorization: Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes("ISO-8859-1")) + "\r\n";
			out.write((request + "\r\n").getBytes("ISO-8859-1"));
			out.flush();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0)
					throw new IOException("The firewall closed the connection.");
				head.append((char) b);
			}
			String status = head.substring(0, head.indexOf("\r\n"));
			if (!status.matches("HTTP/\\S+ 2\\d\\d.*"))
				throw new IOException("Firewall error: " + status);
		} else if (type == 2) {
			byte[] ip = InetAddress.getByName(targetHost).getAddress();
			byte[] id = user.getBytes("ISO-8859-1");
			byte[] request = new byte[9 + id.length];
			request[0] = 4;
			request[1] = 1;
			request[2] = (byte) (targetPort >> 8);
			request[3] = (byte) targetPort;
			System.arraycopy(ip, 0, request, 4, 4);
			System.arraycopy(id, 0, request, 8, id.length);
			out.write(request);
			out.flush();
			byte[] reply = readFully(in, 8);
			if (reply[1] != 90)
				throw new IOException("SOCKS4 firewall refused the connection (" + (reply[1] & 255) + ").");
		} else if (type == 3) {
			out.write(user.length() > 0 ? new byte[] { 5, 2, 0, 2 } : new byte[] { 5, 1, 0 });
			out.flush();
			byte[] method = readFully(in, 2);
			if (method[1] == 2) {
				byte[] u = user.getBytes("ISO-8859-1"), p = password.getBytes("ISO-8859-1");
				byte[] auth = new byte[3 + u.length + p.length];
				auth[0] = 1;
				auth[1] = (byte) u.length;
				System.arraycopy(u, 0, auth, 2, u.length);
				auth[2 + u.length] = (byte) p.length;
				System.arraycopy(p, 0, auth, 3 + u.length, p.length);
				out.write(auth);
				out.flush();
				if (readFully(in, 2)[1] != 0)
					throw new IOException("SOCKS5 firewall authentication failed.");
			} else if (method[1] != 0) {
				throw new IOException("SOCKS5 firewall accepts no offered authentication method.");
			}
			byte[] request = new byte[7 + name.length];
			request[0] = 5;
			request[1] = 1;
			request[3] = 3;
			request[4] = (byte) name.length;
			System.arraycopy(name, 0, request, 5, name.length);
			request[5 + name.length] = (byte) (targetPort >> 8);
			request[6 + name.length] = (byte) targetPort;
			out.write(request);
			out.flush();
			byte[] reply = readFully(in, 4);
			if (reply[1] != 0)
				throw new IOException("SOCKS5 firewall refused the connection (" + (reply[1] & 255) + ").");
			int rest = reply[3] == 1 ? 4 : reply[3] == 4 ? 16 : (readFully(in, 1)[0] & 255);
			readFully(in, rest + 2);
		}
	}

	private static byte[] readFully(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0; off < n;) {
			int r = in.read(b, off, n - off);
			if (r < 0)
				throw new IOException("The firewall closed the connection.");
			off += r;
		}
		return b;
	}
}
