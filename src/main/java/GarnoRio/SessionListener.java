package GarnoRio;

/** The events of a Telnet session (ResponseDecoder): data, commands, option negotiation (DO/DONT/WILL/WONT, subnegotiation), status and errors. */
public interface SessionListener {
	void onCommand(int command);

	void onStatus(int code, String text);

	void onConnecting(String host, int port, String firewallHost);

	void onWarning(int code, String text);

	void onData(byte[] data);

	void onDo(int option);

	void onDont(int option);

	void onWill(int option);

	void onWont(int option);

	void onSubnegotiation(byte[] data);

	void onError(int code, String text);

	void onClosed();
}
