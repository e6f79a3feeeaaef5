package GarnoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import org.junit.jupiter.api.Test;

/** The socket protocols: TFTP, FTP (through a TUNNEL firewall), Telnet, the TCP server core, CRAM-MD5; each against a peer on loopback. */
class NetProtocolTest {
	static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static volatile boolean blockSizeOption = true; // false: the peer ignores blksize (RFC 1350 only)

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 7);
		return b;
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	// A TFTP peer (RFC 1350 + blksize) answering from a new port per transfer.
	static int startTftpPeer() throws IOException {
		DatagramSocket main = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		daemon(() -> {
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(new byte[600], 600);
					main.receive(p);
					String[] f = new String(p.getData(), 2, p.getLength() - 3, StandardCharsets.ISO_8859_1).split("\0");
					serveTftp(p.getData()[1], f, p.getSocketAddress());
				}
			} catch (IOException e) {
			}
		});
		return main.getLocalPort();
	}

	static void serveTftp(int op, String[] f, SocketAddress to) throws IOException {
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
			s.setSoTimeout(3000);
			int size = blockSizeOption && f.length > 3 && f[2].equals("blksize") ? Integer.parseInt(f[3]) : 512;
			byte[] oack = ("\0\6blksize\0" + size + "\0").getBytes(StandardCharsets.ISO_8859_1);
			DatagramPacket in = new DatagramPacket(new byte[size + 4], size + 4);
			if (op == 1) {
				byte[] data = files.get(f[0]);
				if (size != 512) {
					s.send(new DatagramPacket(oack, oack.length, to));
					s.receive(in);
				}
				if (data == null) {
					s.send(new DatagramPacket("\0\5\0\1File not found\0".getBytes(StandardCharsets.ISO_8859_1), 19, to));
					return;
				}
				for (int block = 1, off = 0;; block++, off += size) {
					int n = Math.min(size, data.length - off);
					byte[] pkt = new byte[n + 4];
					pkt[1] = 3;
					pkt[2] = (byte) (block >> 8);
					pkt[3] = (byte) block;
					System.arraycopy(data, off, pkt, 4, n);
					s.send(new DatagramPacket(pkt, pkt.length, to));
					s.receive(in);
					if (n < size)
						return;
				}
			}
			byte[] ack = { 0, 4, 0, 0 };
			s.send(size != 512 ? new DatagramPacket(oack, oack.length, to) : new DatagramPacket(ack, 4, to));
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			while (true) {
				s.receive(in);
				got.write(in.getData(), 4, in.getLength() - 4);
				ack[2] = in.getData()[2];
				ack[3] = in.getData()[3];
				if (in.getLength() - 4 < size)
					files.put(f[0], got.toByteArray());
				s.send(new DatagramPacket(ack, 4, to));
				if (in.getLength() - 4 < size)
					return;
			}
		}
	}

	@Test
	void tftpPutThenGetWithBlockSizeNegotiation() throws Exception {
		int port = startTftpPeer();
		byte[] data = bytes(3000);
		List<String> events = new ArrayList<>();
		TftpEventListener l = new TftpEventListener() {
			public void stateChanged(int s) {
				events.add("state" + s);
			}

			public void progress(int a, int b, int p, byte[] d) {
			}

			public void finished(int a) {
				events.add("finished" + a);
			}

			public void error(int c, String t) {
				events.add("error" + c);
			}
		};
		TftpClient c = new TftpClient(l, new Object());
		c.setHost(HOST);
		c.setPort(port);
		c.setRemoteFile("a.bin");
		c.setBlockSize(1024);
		c.setInputStream(new ByteArrayInputStream(data));
		c.upload();
		assertArrayEquals(data, files.get("a.bin"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.setOutputStream(out);
		c.download();
		assertArrayEquals(data, out.toByteArray());
		assertEquals(List.of("state0", "finished0", "state1", "finished1"), events);
		c.setRemoteFile("missing"); // the error answers the acknowledged OACK
		assertEquals("Server error. [1] File not found.", assertThrows(CoreException.class, c::download).getMessage());
		// a block size of exactly the file size ends with an empty block; the default size sends no option
		TftpClient d = new TftpClient(l, new Object());
		d.setHost(HOST);
		d.setPort(port);
		d.setRemoteFile("b.bin");
		d.setInputStream(new ByteArrayInputStream(bytes(1024)));
		d.upload();
		assertArrayEquals(bytes(1024), files.get("b.bin"));
		// the server's error packet
		d.setRemoteFile("missing");
		d.setOutputStream(new ByteArrayOutputStream());
		CoreException e = assertThrows(CoreException.class, d::download);
		assertEquals(124, e.getCode());
		assertEquals("Server error. [1] File not found.", e.getMessage());
		assertTrue(d.isIdle());
	}

	// a peer without the blksize option sends 512-byte blocks: the download reads them all
	@Test
	void tftpGetFromPeerWithoutBlockSizeOption() throws Exception {
		int port = startTftpPeer();
		files.put("c.bin", bytes(3000));
		TftpClient c = new TftpClient(null, new Object());
		c.setHost(HOST);
		c.setPort(port);
		c.setRemoteFile("c.bin");
		c.setBlockSize(1024);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		c.setOutputStream(out);
		blockSizeOption = false;
		try {
			c.download();
		} finally {
			blockSizeOption = true;
		}
		assertArrayEquals(bytes(3000), out.toByteArray());
	}

	// An FTP server behind an HTTP CONNECT firewall: each connection (control and data) opens with CONNECT.
	static final List<String> tunnels = new CopyOnWriteArrayList<>();
	static final Map<String, byte[]> ftpFiles = new ConcurrentHashMap<>();

	static Socket acceptTunnel(ServerSocket ss) throws IOException {
		Socket s = ss.accept();
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		if (in.read() == 5) { // SOCKS5: user/password, then CONNECT to a host name
			in.readFully(new byte[in.read()]);
			out.write(new byte[] { 5, 2 });
			in.read();
			String user = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
			String pass = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
			out.write(new byte[] { 1, 0 });
			in.readFully(new byte[4]);
			String host = new String(in.readNBytes(in.read()), StandardCharsets.ISO_8859_1);
			tunnels.add("SOCKS5 " + user + ":" + pass + " " + host + ":" + in.readUnsignedShort());
			out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
			return s;
		}
		String head = "C";
		while (!head.endsWith("\r\n\r\n"))
			head += (char) in.read();
		tunnels.add(head.substring(0, head.indexOf("\r\n")));
		out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
		return s;
	}

	static int startFtpServer() throws IOException {
		ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (true)
				try (Socket s = acceptTunnel(ss)) {
					serveFtp(s, ss);
				} catch (Exception e) {
				}
		});
		return ss.getLocalPort();
	}

	static void serveFtp(Socket s, ServerSocket ss) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		out.write("220-Test FTP\r\n welcome\r\n220-hi\r\n220 ready\r\n");
		out.flush();
		String from = null, user = null;
		Socket d = null;
		for (String line; (line = in.readLine()) != null;) {
			String cmd = line.split(" ")[0], arg = line.substring(cmd.length()).trim(), reply;
			if (cmd.equals("USER")) {
				user = arg;
				reply = "331 password";
			} else if (cmd.equals("PASS"))
				reply = arg.equals("secret") ? "230 in" : "530 Login incorrect.";
			else if (cmd.equals("SYST"))
				reply = "215 UNIX Type: L8";
			else if (cmd.equals("PWD"))
				reply = "257 \"/home/" + user + "\" is current";
			else if (cmd.equals("TYPE") || cmd.equals("NOOP"))
				reply = "200 ok";
			else if (cmd.equals("PORT")) {
				String[] n = arg.split(",");
				d = new Socket(n[0] + "." + n[1] + "." + n[2] + "." + n[3], Integer.parseInt(n[4]) * 256 + Integer.parseInt(n[5]));
				reply = "200 PORT ok";
			} else if (cmd.equals("PASV")) {
				out.write("227 Entering Passive Mode (" + HOST.replace('.', ',') + "," + (ss.getLocalPort() >> 8) + "," + (ss.getLocalPort() & 255) + ")\r\n");
				out.flush();
				d = acceptTunnel(ss);
				continue;
			}
			else if (cmd.equals("LIST") || cmd.equals("RETR") || cmd.equals("STOR")) {
				if (cmd.equals("RETR") && !ftpFiles.containsKey(arg)) {
					reply = "550 No such file.";
				} else {
					out.write(cmd.equals("RETR") ? "150 opening (" + ftpFiles.get(arg).length + " bytes)\r\n" : "150 opening\r\n");
					out.flush();
					try (Socket data = d) {
						if (cmd.equals("STOR"))
							ftpFiles.put(arg, d.getInputStream().readAllBytes());
						else if (cmd.equals("RETR"))
							d.getOutputStream().write(ftpFiles.get(arg));
						else {
							String list = "total 2\r\ndrwxr-xr-x   2 ftp ftp 4096 Mar 03  2023 sub dir\r\n";
							for (String name : ftpFiles.keySet())
								list += "-rw-r--r--   1 ftp ftp " + ftpFiles.get(name).length + " Jan 02 10:00 " + name + "\r\n";
							d.getOutputStream().write(list.getBytes(StandardCharsets.UTF_8));
						}
					}
					reply = "226 done";
				}
			} else if (cmd.equals("RNFR")) {
				from = arg;
				reply = "350 ready";
			} else if (cmd.equals("RNTO")) {
				ftpFiles.put(arg, ftpFiles.remove(from));
				reply = "250 renamed";
			} else if (cmd.equals("DELE"))
				reply = ftpFiles.remove(arg) != null ? "250 deleted" : "550 No such file.";
			else if (cmd.equals("QUIT"))
				reply = "221 bye";
			else
				reply = "502 not implemented";
			out.write(reply + "\r\n");
			out.flush();
			if (cmd.equals("QUIT"))
				return;
		}
	}

	@Test
	void ftpListDownloadUploadRenameDeleteThroughTheFirewall() throws Exception {
		int port = startFtpServer();
		ftpFiles.put("r1.csv", "a,b\r\n1,2\r\n".getBytes(StandardCharsets.UTF_8));
		List<String> info = new ArrayList<>();
		FtpClientFacade ftp = new FtpClientFacade(new FtpListener() {
			public void onReply(String c, int code, String t) {
			}

			public void onFileInfo(String n, String p, boolean dir, long size, String date) {
				info.add(n + "|" + p + "|" + dir + "|" + size + "|" + date);
			}

			public void onStatus(int s) {
			}

			public void onResponse(int code, String l) {
			}

			public void onMessage(int direction, String t) {
				if (t.startsWith("PASS"))
					info.add(direction + t);
			}

			public void onCode(int direction) {
				info.add("start" + direction);
			}

			public void onData(int dir, long b, int pct, byte[] d) {
				info.add("data" + dir + ":" + b + ":" + pct);
			}
		});
		ftp.setHost(HOST);
		ftp.setProxyTypeName("TUNNEL");
		ftp.setProxyHost(HOST);
		ftp.setProxyPort(port);
		ftp.setUserName("bob");
		ftp.setPassword("secret");
		ftp.login();
		assertTrue(ftp.isLoggedIn());
		assertEquals("Test FTP\n welcome\nhi\nready", ftp.getServerVersion());
		assertEquals("UNIX Type: L8", ftp.getRemoteSystem());
		assertEquals("/home/bob", ftp.getCurrentDirectory());
		assertEquals("/home/bob/x/y.txt", ftp.resolveRemotePath("x/y.txt"));
		assertEquals("CONNECT " + HOST + ":21 HTTP/1.0", tunnels.get(0));

		ftp.listDirectory();
		assertEquals(2, ftp.getEntryCount());
		assertEquals(List.of("0PASS", "start1", "sub dir|/home/bob/sub dir|true|4096|Mar 03 2023", "r1.csv|/home/bob/r1.csv|false|10|Jan 02 10:00"), info);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		ftp.retrieveTo(got);
		ftp.downloadFile("r1.csv");
		assertEquals("a,b\r\n1,2\r\n", got.toString(StandardCharsets.UTF_8));
		assertEquals(10, ftp.getBytesTransferred());
		ftp.renameFile("done.csv");
		assertEquals(Set.of("done.csv"), ftpFiles.keySet());
		ftp.storeFrom(new ByteArrayInputStream(bytes(20000)));
		assertArrayEquals(bytes(20000), ftpFiles.get("done.csv"));
		assertTrue(info.containsAll(List.of("data1:10:100", "start0", "data0:20000:100")));
		ftp.setPassiveMode(false);
		got.reset();
		ftp.downloadFile("done.csv");
		assertEquals(20000, got.size());
		ftp.deleteFile("done.csv");
		assertTrue(ftpFiles.isEmpty());
		UncheckedCodedException missing = assertThrows(UncheckedCodedException.class, () -> ftp.downloadFile("nope"));
		assertEquals(550, missing.getErrorCode());
		ftp.sendNoop();
		ftp.logout();
		assertFalse(ftp.isConnected());

		FtpClientFacade wrong = new FtpClientFacade();
		wrong.setHost(HOST);
		wrong.setProxyTypeName("SOCKS5");
		wrong.setProxyUser("fw");
		wrong.setProxyPassword("pw");
		wrong.setProxyHost(HOST);
		wrong.setProxyPort(port);
		wrong.setUserName("bob");
		wrong.setPassword("guess");
		UncheckedCodedException e = assertThrows(UncheckedCodedException.class, wrong::login);
		assertEquals(530, e.getErrorCode());
		assertEquals("Login incorrect.", e.getMessage());
		assertFalse(wrong.isLoggedIn());
		assertEquals("SOCKS5 fw:pw " + HOST + ":21", tunnels.get(tunnels.size() - 1));
	}

	@Test
	void telnetOptionNegotiationAndEscapedData() throws Exception {
		ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		BlockingQueue<String> ev = new LinkedBlockingQueue<>();
		ResponseDecoder t = new ResponseDecoder(new SessionListener() {
			public void onCommand(int c) {
				ev.add("cmd" + c);
			}

			public void onStatus(int c, String s) {
			}

			public void onConnecting(String h, int p, String f) {
			}

			public void onWarning(int c, String s) {
			}

			public void onData(byte[] d) {
				ev.add("data " + Arrays.toString(d));
			}

			public void onDo(int o) {
				ev.add("do" + o);
			}

			public void onDont(int o) {
				ev.add("dont" + o);
			}

			public void onWill(int o) {
				ev.add("will" + o);
			}

			public void onWont(int o) {
				ev.add("wont" + o);
			}

			public void onSubnegotiation(byte[] d) {
				ev.add("sb " + Arrays.toString(d));
			}

			public void onError(int c, String s) {
				ev.add("error" + c);
			}

			public void onClosed() {
				ev.add("closed");
			}
		}, new Object());
		t.setPort(ss.getLocalPort());
		t.connect(HOST);
		Socket peer = ss.accept();
		peer.setSoTimeout(5000);
		peer.getOutputStream().write(new byte[] { 'h', 'i', -1, -3, 24, -1, -5, 1, -1, -6, 24, 1, -1, -1, -1, -16, 'x', -1, -1, -1, -7 });
		t.sendTypeFour(24);
		t.sendCommand("ls\r\n");
		t.sendWrapped(new byte[] { 24, 0, -1 });
		byte[] sent = new byte[15];
		new DataInputStream(peer.getInputStream()).readFully(sent);
		assertArrayEquals(new byte[] { -1, -4, 24, 'l', 's', '\r', '\n', -1, -6, 24, 0, -1, -1, -1, -16 }, sent);
		peer.close();
		List<String> got = new ArrayList<>();
		for (String s; !"closed".equals(s = ev.poll(5, TimeUnit.SECONDS));)
			got.add(s);
		assertEquals(List.of("data [104, 105]", "do24", "will1", "sb [24, 1, -1]", "data [120, -1]", "cmd-7"), got);
		assertFalse(t.isConnected());
	}

	// a subnegotiation split over two received chunks reaches the block handler whole, not as data
	@Test
	void telnetSubnegotiationSplitOverTwoChunks() {
		List<String> got = new ArrayList<>();
		ResponseDecoder t = new ResponseDecoder(null, new Object()) {
			@Override
			public void notifyBytes(byte[] d) {
				got.add("data " + Arrays.toString(d));
			}

			@Override
			public void notifyPayload(byte[] d) {
				got.add("sb " + Arrays.toString(d));
			}
		};
		t.onDataIn(new byte[] { 'a', -1, -6, 24, 1 }, false);
		t.onDataIn(new byte[] { 2, -1, -16, 'b' }, false);
		assertEquals(List.of("data [97]", "sb [24, 1, 2]", "data [98]"), got);
	}

	// a bulk read with every byte taken reports the end with -1; what is appended later is read on
	@Test
	void growableStreamBulkReadEndsWithMinusOne() throws IOException {
		GrowableInputStream in = new GrowableInputStream(new byte[] { 1, 2 });
		byte[] b = new byte[4];
		assertEquals(2, in.read(b));
		assertEquals(-1, in.read(b));
		in.append(new byte[] { 3 }, 0, 1);
		assertEquals(1, in.read(b, 1, 3));
		assertArrayEquals(new byte[] { 1, 3, 0, 0 }, b);
	}

	@Test
	void serverCoreKeepsConnectionsByIdAndReportsTheirEvents() throws Exception {
		BlockingQueue<String> ev = new LinkedBlockingQueue<>();
		ConnectionManager server = new ConnectionManager(new Object()) {
			@Override
			public void fireConnected(String id, String source) {
				ev.add("connected " + id);
			}

			@Override
			public void fireDataIn(Object id, byte[] data, boolean eof) {
				ev.add(id + ": " + new String(data, StandardCharsets.ISO_8859_1) + (eof ? " eof" : ""));
			}

			@Override
			public void fireDisconnected(String id) {
				super.fireDisconnected(id);
				ev.add("disconnected " + id);
			}
		};
		server.startListening();
		try (Socket a = new Socket(HOST, server.getLocalPort()); Socket b = new Socket(HOST, server.getLocalPort())) {
			assertEquals("connected 1", ev.poll(5, TimeUnit.SECONDS));
			assertEquals("connected 2", ev.poll(5, TimeUnit.SECONDS));
			b.getOutputStream().write("ping".getBytes(StandardCharsets.ISO_8859_1));
			assertEquals("2: ping", ev.poll(5, TimeUnit.SECONDS));
			server.send("2", "pong".getBytes(StandardCharsets.ISO_8859_1));
			assertEquals("pong", new String(b.getInputStream().readNBytes(4), StandardCharsets.ISO_8859_1));
			a.close();
			assertEquals("1:  eof", ev.poll(5, TimeUnit.SECONDS));
			assertEquals("disconnected 1", ev.poll(5, TimeUnit.SECONDS));
			assertEquals(404, assertThrows(CodedException.class, () -> server.send("1", new byte[1])).getCode());
		} finally {
			server.shutdown();
		}
	}

	@Test
	void mimeHeaderParamsJoinRfc2231ContinuationsInTheirCharset() {
		Vector params = HeaderParam.parseParams("filename*0*=UTF-8'en'%E2%82%AC%20rates; filename*1*=.txt; size=\"12; x\"");
		assertEquals("\u20ac rates.txt", HeaderParam.getParam(params, "FILENAME"));
		assertEquals("12; x", HeaderParam.getParam(params, "size"));
		assertEquals(2, params.size());
	}

	@Test
	void cramMd5AnswerOfRfc2195() {
		RequestChannel c = new RequestChannel(null, new Object());
		byte[] answer = c.signRequest("PDE4OTYuNjk3MTcwOTUyQHBvc3RvZmZpY2UucmVzdG9uLm1jaS5uZXQ+".getBytes(StandardCharsets.US_ASCII), "tim", "tanstaaftanstaaf");
		assertEquals("dGltIGI5MTNhNjAyYzdlZGE3YTQ5NWI0ZTZlNzMzNGQzODkw", new String(answer, StandardCharsets.US_ASCII));
	}
}
