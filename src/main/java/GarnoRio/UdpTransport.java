package GarnoRio;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedList;

/**
 * The UDP core under TftpClient: a datagram socket on the local port, a thread that queues what arrives, and
 * waitForSignal/doEvents, which hand the queued packets to onPacketReceived on the caller's thread.
 */
public class UdpTransport {
	public static final byte[] EMPTY_DATA = new byte[0];

	protected final Object lock;
	protected Object listener;
	private final LinkedList<DatagramPacket> received = new LinkedList<>();
	private DatagramSocket socket = null;
	private String remoteHost = "";
	private int remotePort = 0;
	private int localPort = 0;
	private int idleTimeout = 0;
	private boolean waiting = false;

	public UdpTransport(Object listener, Object lock) {
		this.listener = listener;
		this.lock = lock != null ? lock : new Object();
	}

	public void setIdleTimeout(int seconds) {
		idleTimeout = seconds;
	}

	/** Applies a config setting "Name=value", or answers "Name" with its value. */
	public String config(String setting) throws CoreException {
		return handleOption(new ConfigProperty(setting));
	}

	protected String handleOption(ConfigProperty p) throws CoreException {
		throw new CoreException(202, "Unknown config property name \"" + p.getName() + "\".");
	}

	/** The host packets go to (kept as its address, which is what arriving packets name). */
	public void setRemoteHost(String host) throws CoreException {
		try {
			remoteHost = host == null || host.length() == 0 ? "" : InetAddress.getByName(host).getHostAddress();
		} catch (IOException e) {
			throw new CoreException(303, "Cannot resolve host \"" + host + "\": " + CryptoException2.describe(e));
		}
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemotePort(int port) throws CoreException {
		remotePort = port;
	}

	public void setLocalPort(int port) {
		localPort = port;
	}

	/** Opens the socket and starts queueing what arrives, or closes it. */
	public void setListening(boolean on) throws CoreException {
		if (!on) {
			DatagramSocket s = socket;
			socket = null;
			if (s != null)
				s.close();
			return;
		}
		if (socket != null)
			return;
		final DatagramSocket s;
		try {
			s = new DatagramSocket(localPort);
		} catch (IOException e) {
			throw new CoreException(301, "Cannot open UDP port " + localPort + ": " + CryptoException2.describe(e));
		}
		socket = s;
		Thread t = new Thread(() -> {
			while (!s.isClosed()) {
				DatagramPacket p = new DatagramPacket(new byte[65536], 65536);
				try {
					s.receive(p);
				} catch (IOException e) {
					return;
				}
				synchronized (lock) {
					received.add(p);
					lock.notifyAll();
				}
			}
		}, "udp " + s.getLocalPort());
		t.setDaemon(true);
		t.start();
	}

	public void sendData(byte[] data, int offset, int length) throws CoreException {
		DatagramSocket s = socket;
		if (s == null)
			throw new CoreException(107, "Not listening.");
		try {
			s.send(new DatagramPacket(data, offset, length, new InetSocketAddress(remoteHost, remotePort)));
		} catch (IOException e) {
			throw new CoreException(302, "Cannot send: " + CryptoException2.describe(e));
		}
	}

	public void setWaiting(boolean on) {
		waiting = on;
	}

	/** While waiting (setWaiting(true)) and nothing is queued, waits up to ms for a packet; then dispatches what is queued. */
	public void waitForSignal(int ms) {
		synchronized (lock) {
			if (waiting && received.isEmpty())
				ThreadMonitor.waitOn(lock, ms);
		}
		doEvents();
	}

	/** Hands each queued packet to onPacketReceived. */
	public void doEvents() {
		while (true) {
			DatagramPacket p;
			synchronized (lock) {
				p = received.poll();
			}
			if (p == null)
				return;
			byte[] data = new byte[p.getLength()];
			System.arraycopy(p.getData(), p.getOffset(), data, 0, data.length);
			onPacketReceived(data, p.getAddress().getHostAddress(), p.getPort());
		}
	}

	/** Drops what is queued. */
	public void reset() {
		synchronized (lock) {
			received.clear();
		}
		waiting = false;
	}

	/** Stops the current exchange: the socket closes and waiters wake. */
	public void cancel() throws CoreException {
		setListening(false);
		ThreadMonitor.signal(lock);
	}

	public void onPacketReceived(byte[] data, String fromHost, int fromPort) {
	}

	public void reportError(int code, String text) {
	}
}
