/*
 * Runs one TFTP upload or download at a time over the UDP transport it extends, sending read/write
 * requests, data blocks and acknowledgments and waiting on the shared lock for matching replies.
 * doTransfer builds each packet in sendBuffer and hands it to sendPacket, which resends it until
 * onPacketReceived copies a matching datagram into receiveBuffer, records its opcode, sets
 * ackReceived and signals the lock. Progress, state, completion and error events go to a
 * TftpEventListener when the first constructor argument is one. Local data comes from a named file
 * or a caller-supplied stream, and setting one clears the other.
 */
package GarnoRio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Application level implementation of the tftp protocol.
 */
public class TftpClient extends UdpTransport {
    /* Properties */
    private int blockSize = 512;
    /**
     * Zero means idle; otherwise it holds the running action (1 download, 2 upload). It is checked
     * and set under the lock so only one transfer runs at a time.
     */
    private int activeAction = 0;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private boolean closeStreamAfterTransfer = true;
    /**
     * Both buffers hold the largest allowed block, 65464 bytes, plus the 4-byte header of opcode
     * and block number.
     */
    private byte[] receiveBuffer = new byte[65468];
    private byte[] sendBuffer = new byte[65468];
    private int sendLength = 0;
    private int receivedLength = 0;
    /**
     * Server port for the current transfer. It stays 0 until the first reply arrives, and packets
     * from any other port are dropped after that.
     */
    private int transferId = 0;
    private TftpEventListener listener = null;
    private String localFile = "";
    private String remoteFile = "";
    private int retries = 3;
    private int port = 69;
    private int timeoutSeconds = 5;
    /**
     * Set by onPacketReceived and polled by sendPacket to end its retransmit loop.
     */
    private boolean ackReceived = false;
    /**
     * Opcode of the last accepted packet, read by the transfer code after each sendPacket call.
     */
    private int opcode = 0;
    /**
     * On upload this is the block being sent and the block expected in the ACK; on download it is
     * the data block expected next, advanced by sendAck.
     */
    private int blockNumber = 0;
    /**
     * Value 1 requests netascii mode; every other value requests octet.
     */
    private int transferMode = 0;

    /**
     * Both arguments go to the transport. Events are delivered only when the first argument
     * implements TftpEventListener, and are silently dropped otherwise.
     */
    public TftpClient(Object t, Object l) throws CoreException {
        super(t, l);
        if (t instanceof TftpEventListener) {
            this.listener = (TftpEventListener) t;
        }
        setIdleTimeout(60);
    }

    /**
     * Blocks until the write transfer finishes or throws.
     */
    public void upload() throws CoreException {
        execute(2);
    }

    /**
     * Blocks until the read transfer finishes or throws.
     */
    public void download() throws CoreException {
        execute(1);
    }

    /**
     * A non-null stream clears localFile so the download writes to the stream; passing null leaves
     * any local file name in place.
     */
    public void setOutputStream(OutputStream stream) throws CoreException {
        outputStream = stream;

        if (stream != null) {
            localFile = "";
        }
    }

    /**
     * A non-null stream clears localFile so the upload reads from the stream.
     */
    public void setInputStream(InputStream stream) throws CoreException {
        inputStream = stream;

        if (stream != null) {
            localFile = "";
        }
    }

    /**
     * Handles three options locally. A query returns the current value as text, a set returns an
     * empty string, and BlockSize still goes through the range check in setBlockSize. Any other
     * option is passed to the transport.
     */
    @Override
    protected String handleOption(ConfigProperty p) throws CoreException {
        String ret = "";

        if (p.isNamed("CloseStreamAfterTransfer")) {
            if (!p.isQuery()) {
                closeStreamAfterTransfer = p.getBooleanValue();
            } else {
                return "" + closeStreamAfterTransfer;
            }
        } else if (p.isNamed("TransferMode")) {
            if (!p.isQuery()) {
                setTransferMode(p.getIntValue());
            } else {
                return "" + getTransferMode();
            }
        } else if (p.isNamed("BlockSize")) {
            if (!p.isQuery()) {
                setBlockSize(p.getIntValue());
            } else {
                return "" + getBlockSize();
            }
        } else {
            ret = super.handleOption(p);
        }

        return ret;
    }

    public String getLocalFile() {
        return localFile;
    }

    /**
     * The name is trimmed, and a non-empty name drops both streams so the file is used instead.
     */
    public void setLocalFile(String name) {
        localFile = Util.trimToEmpty(name);

        /* Drop the streams as the local file is now
        used for the transfer. */
        if (localFile.length() != 0) {
            outputStream = null;
            inputStream = null;
        }
    }

    public void setRemoteFile(String name) {
        remoteFile = (name != null) ? name : "";
    }

    public String getRemoteFile() {
        return remoteFile;
    }

    public void setHost(String host) throws CoreException {
        setRemoteHost(host);
    }

    public String getHost() {
        return getRemoteHost();
    }

    public void setRetries(int value) {
        // Negative values become 0. With 0, sendPacket never waits, so any request expecting a
        // reply fails with Timeout unless the reply was already recorded.
        retries = (value > 0) ? value : 0;
    }

    public int getRetries() {
        return retries;
    }

    /**
     * Seconds between resends in sendPacket. The value is not validated.
     */
    public void setTimeout(int value) {
        timeoutSeconds = value;
    }

    public int getTimeout() {
        return timeoutSeconds;
    }

    /**
     * Port for the initial request only; onPacketReceived switches the remote port to the server's
     * transfer port once the first reply arrives.
     */
    public void setPort(int p) {
        port = p;
    }

    public int getPort() {
        return port;
    }

    public int getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(int value) {
        transferMode = value;
    }

    public boolean isIdle() {
        return (activeAction == 0);
    }

    /**
     * Action 0 cancels, 1 downloads, 2 uploads.
     */
    public void execute(int action) throws CoreException {
        doTransfer(action);
    }

    private void doTransfer(int action) throws CoreException {
        /* Only one put/get can happen at the same time */
        if (action == 0) {

            // Cancelling returns at once and leaves activeAction untouched.
            cancel();
            return;
        }

        InputStream is = null;
        OutputStream os = null;
        CoreException closeError = null;

        // Check and claim happen in one lock section, so a concurrent caller gets error 130
        // instead of starting a second transfer.
        synchronized (lock) {
            if (activeAction != 0) {
                throw new CoreException(130,
                        "Busy performing current action.");
            }

            reset();
            activeAction = action;
        }

        try {
            // Start listening on packets
            if (action != 0) {

                setLocalPort(0);
                // The request goes to the configured port; replies then come from the server's
                // transfer port.
                setRemotePort(port);
                setListening(true);
            }

            switch (action) {
                case 2:
                    /* Open input stream */
                    long balance = 0;
                    // With no caller stream, the upload needs a local file name or it fails with
                    // 126.
                    if (inputStream == null) {

                        if (localFile.length() == 0) {
                            throw new CoreException(126,
                                    "A valid local file must be provided for put operations.");
                        }

                        try {
                            is = new BufferedInputStream(new FileInputStream(
                                    localFile));
                        } catch (IOException err) {
                            throw new CoreException(
                                    127,
                                    "Cannot open local file: "
                                            + CoreException.describe(err));
                        }
                    } else {
                        is = inputStream;
                    }

                    // Get file size - this value is used for progress
                    try {
                        // available() serves as the total size for percentages. If it fails or
                        // returns 0, every progress event reports 100 percent.
                        balance = is.available();
                    } catch (Exception e) {
                    }

                    // Resetting to 0 lets the first reply's source port become the transfer ID.
                    transferId = 0;
                    // A server accepting a write request acknowledges block 0.
                    blockNumber = 0;
                    // Send write request
                    sendRequest((byte) 2);

                    // An OACK (6) keeps the negotiated block size. A plain ACK (4) of block 0
                    // means the server ignored the option, so the size falls back to 512. Error
                    // packets were already thrown by sendRequest.
                    if (opcode != 6) {
                        if (opcode != 4
                                || (receiveBuffer[2] * 256
                                + receiveBuffer[3]) != 0) {
                            throw new CoreException(125,
                                    "Invalid server response.");
                        }
                        blockSize = 512;
                    }

                    synchronized (lock) {
                        fireStateChange(0);
                        fireProgress(0, 0, 0, EMPTY_DATA);
                    }

                    // Start data loop.
                    sendBuffer[0] = 0;
                    sendBuffer[1] = 3;
                    // Starting at the block size makes the loop run at least once. It continues
                    // while each block is full, so 1024 bytes at size 512 send blocks 1 and 2 full
                    // and a 4-byte block 3 with no data to mark the end.
                    int read = getBlockSize();
                    blockNumber = 1;

                    while (read == getBlockSize()) {
                        // Block number as two big-endian bytes, e.g. 300 becomes 1 and 44.
                        sendBuffer[2] = (byte) (blockNumber / 256);
                        sendBuffer[3] = (byte) (blockNumber % 256);
                        read = 0;

                        // read may return fewer bytes than asked, so this keeps filling the block;
                        // -1 ends it early and makes it the last.
                        while (read != getBlockSize()) {
                            try {
                                int l = is.read(sendBuffer,
                                        read + 4,
                                        getBlockSize() - read);

                                if (l == -1) {
                                    break;
                                }

                                read += l;
                            } catch (IOException err) {
                                throw new CoreException(
                                        129,
                                        "Cannot read from local file: "
                                                + CoreException.describe(err));
                            }
                        }

                        sendLength = read + 4;
                        // Waits for the ACK carrying this blockNumber, since onPacketReceived
                        // drops ACKs for other blocks.
                        sendPacket(true);

                        if (opcode != 4) {
                            throw new CoreException(125,
                                    "Invalid server response.");
                        }

                        // The listener gets its own copy of the block's payload.
                        byte[] c = new byte[read];
                        System.arraycopy(sendBuffer, 4, c, 0, c.length);

                        synchronized (lock) {
                            // Bytes sent so far, e.g. block 3 at size 512 with 100 bytes read
                            // gives 2*512+100 = 1124, and with balance 2248 the percent is 50.
                            long pe = (blockNumber - 1) * getBlockSize() + read;
                            fireProgress(0, (int) pe,
                                    (balance == 0) ? 100
                                            : (int) (pe * 100 / balance),
                                    c);

                            waitForSignal(1);
                        }

                        blockNumber++;
                    }

                    synchronized (lock) {
                        fireFinished(0);
                    }

                    break;

                case 1:
                    /* Open output stream */
                    if (outputStream == null) {

                        // With neither a caller stream nor a local file name, the download fails
                        // with 126.
                        if (localFile.length() == 0) {
                            throw new CoreException(126,
                                    "A valid local file must be provided for put operations.");
                        }

                        try {
                            os = new BufferedOutputStream(new FileOutputStream(
                                    localFile));
                        } catch (IOException err) {
                            throw new CoreException(
                                    127,
                                    "Cannot open local file: "
                                            + CoreException.describe(err));
                        }
                    } else {
                        os = outputStream;
                    }

                    transferId = 0;
                    // The first reply to a read request is data block 1 unless the server answers
                    // with an OACK.
                    blockNumber = 1;
                    sendRequest((byte) 1);

                    // An OACK is confirmed with ACK 0; sendAck moves blockNumber back to 1 and
                    // waits for data block 1. Without an OACK the default size 512 applies.
                    if (opcode == 6) {
                        blockNumber = 0;
                        sendAck(true);
                    } else {
                        blockSize = 512;
                    }

                    // From here receiveBuffer must hold a data packet.
                    if (opcode != 3) {
                        throw new CoreException(123,
                                "Wrong response from server.");
                    }

                    synchronized (lock) {
                        fireStateChange(1);
                        fireProgress(1, 0, 0, EMPTY_DATA);
                    }

                    // Start data loop
                    while (true) {
                        // Payload length is the datagram length minus the 4-byte header.
                        read = receivedLength - 4;

                        byte[] data;

                        if (os != null) {
                            try {
                                os.write(receiveBuffer, 4, read);
                                data = EMPTY_DATA;
                            } catch (IOException err) {
                                throw new CoreException(
                                        128,
                                        "Cannot write to local file: "
                                                + CoreException.describe(err));
                            }
                        } else {
                            data = new byte[read];
                            System.arraycopy(receiveBuffer, 4, data, 0,
                                    data.length);
                        }

                        synchronized (lock) {
                            // Bytes so far, e.g. block 2 at size 512 with 200 bytes gives 712.
                            // Percent is fixed at 100 because the total size is unknown.
                            fireProgress(1,
                                    (blockNumber - 1) * getBlockSize() + read, 100,
                                    data);
                        }

                        // A full block means more follow, so it is acknowledged and the next one
                        // awaited. A shorter block, including an empty one, is the last: it is
                        // acknowledged without waiting and the loop ends.
                        if (read >= getBlockSize()) {
                            sendAck(true);
                        } else {
                            sendAck(false);
                            break;
                        }

                        if (opcode != 3) {
                            throw new CoreException(123,
                                    "Wrong response from server.");
                        }
                    }

                    synchronized (lock) {
                        fireFinished(1);
                    }

                    break;
            }
        } finally {
            // Streams opened here from localFile are always closed; caller streams are closed only
            // when closeStreamAfterTransfer is set. An output close failure is thrown as 128 after
            // cleanup, while input close failures are ignored.
            if (outputStream == null || closeStreamAfterTransfer) {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException err) {
                        closeError = new CoreException(
                                128,
                                "Cannot write to local file: "
                                        + CoreException.describe(err));
                    }
                }
            }

            if (inputStream == null || closeStreamAfterTransfer) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException err) {
                    }
                }
            }

            // Listening stops and activeAction returns to 0 under the lock, so isIdle reports true
            // and a new transfer may start.
            setListening(false);

            synchronized (lock) {
                activeAction = 0;
                doEvents();
            }

            if (closeError != null) {
                throw closeError;
            }
        }
    }

    /**
     * Sends a read/write request.
     *
     * @param requestType The type of request to send.
     * @throws CoreException When an errors occurs.
     */
    void sendRequest(byte requestType) throws CoreException {
        // Layout is opcode, file name, 0, mode, 0, plus "blksize", 0, size, 0 when the size is not
        // 512. Remote "a.txt" in octet mode at 1024 gives 0 2 a.txt 0 octet 0 blksize 0 1024 0.
        sendLength = 0;
        sendBuffer[sendLength++] = 0;
        sendBuffer[sendLength++] = requestType;

        byte[] field = Util.toBytes(remoteFile);
        System.arraycopy(field, 0, sendBuffer, sendLength, field.length);
        sendLength += field.length;

        sendBuffer[sendLength++] = 0;
        field = Util.toBytes((getTransferMode() == 1) ? "netascii"
                : "octet");
        System.arraycopy(field, 0, sendBuffer, sendLength, field.length);
        sendLength += field.length;
        sendBuffer[sendLength++] = 0;

        if (512 != getBlockSize()) {
            field = Util.toBytes("blksize");
            System.arraycopy(field, 0, sendBuffer, sendLength, field.length);
            sendLength += field.length;
            sendBuffer[sendLength++] = 0;

            field = Util.toBytes(getBlockSize() + "");
            System.arraycopy(field, 0, sendBuffer, sendLength, field.length);
            sendLength += field.length;
            sendBuffer[sendLength++] = 0;
        }

        sendPacket(true);

        // Error packets carry the code in bytes 2 and 3 and the text from byte 4, read without the
        // trailing zero byte, and are thrown as 124.
        if (opcode == 5) {
            int errorCode = Util.readInt(receiveBuffer, 2, 2);
            String message = "Server error. [" + errorCode + "] ";
            message += Util.decodeString(receiveBuffer, 4,
                    receivedLength - 4 - 1) + ".";

            throw new CoreException(124, message);
        }
    }

    /**
     * Send an acknowledgment.
     *
     * @throws CoreException When an errors occurs.
     */
    void sendAck(boolean expectData) throws CoreException {
        // The ACK carries the current blockNumber, which is then incremented so onPacketReceived
        // accepts only the next data block.
        sendLength = 0;
        sendBuffer[sendLength++] = 0;
        sendBuffer[sendLength++] = 4;

        sendBuffer[sendLength++] = (byte) (blockNumber / 256);
        sendBuffer[sendLength++] = (byte) (blockNumber % 256);
        blockNumber++;

        sendPacket(expectData);

        // The final ACK is sent once and nothing waits for a reply.
        if (!expectData) {
            return;
        }

        if (opcode == 5) {
            int errorCode = Util.readInt(receiveBuffer, 2, 2);
            String errorMessage = "Server error. [" + errorCode + "] ";
            errorMessage += Util.decodeString(receiveBuffer, 4,
                    receivedLength - 4 - 1) + ".";

            throw new CoreException(124, errorMessage);
        }
    }

    /**
     * Sends the current packet buffer to the server.
     *
     * @throws CoreException When an errors occurs.
     */
    void sendPacket(boolean expectData) throws CoreException {
        // The packet is sent once and then resent each time a full timeout passes without a
        // matching reply.
        try {
            int r = retries;
            ackReceived = false;

            sendData(sendBuffer, 0, sendLength);
            setWaiting(true);

            if (ackReceived) {
                waitForSignal(1);
            }

            if (!expectData) {
                return;
            }

            // With 3 retries and 5 seconds, the packet goes out four times in all, and Timeout
            // (201) is thrown about 15 seconds after the first send.
            long timeout = System.currentTimeMillis() + (timeoutSeconds * 1000);

            while (!ackReceived && r > 0) {
                doEvents();

                synchronized (lock) {
                    // The wait lasts one millisecond past the timeout, so the deadline check after
                    // a wait that saw no signal always finds the deadline passed.
                    waitForSignal((timeoutSeconds * 1000) + 1);
                }

                if (System.currentTimeMillis() >= timeout) {
                    sendData(sendBuffer, 0, sendLength);
                    timeout = System.currentTimeMillis() + (timeoutSeconds * 1000);
                    r--;
                }
            }

            if (!ackReceived) {
                throw new CoreException(201, "Timeout.");
            }
        } finally {
            // Waiting is cleared even when a timeout or error leaves this method.
            setWaiting(false);
        }
    }

    /**
     * onPacketReceived is called when a datagram packet arrives
     * at the client.
     *
     * @param m UDP data received.
     */
    @Override
    public void onPacketReceived(byte[] m, String fromHost, int fromPort) {
        // Packets from any host other than the remote host are ignored.
        if (!fromHost.equals(getRemoteHost())) {
            return;
        }

        // First check for valid packet size.
        if (m.length > 4 + getBlockSize()) {
            // Packets longer than the header plus the current block size are reported as error 122
            // and dropped.
            reportError(122,
                    "Packet too large.");

            return;
        }

        if (transferId != fromPort) {
            if (transferId != 0) {
                return;
            }

            // The first reply fixes the transfer ID and redirects later sends to that port.
            transferId = fromPort;

            try {
                setRemotePort(transferId);
            } catch (CoreException err) {
            }
        }

        int packetOpcode = (m.length >= 2) ? Util.readInt(m, 0, 2) : 0;
        // DATA and ACK packets must carry the expected block number, while error and OACK packets
        // pass regardless. A repeated or stale block is dropped and does not advance the transfer.
        if (packetOpcode != 5 && packetOpcode != 6
                && (m.length < 4 || blockNumber != Util.readInt(m, 2, 2))) {
            return;
        }

        receivedLength = m.length;

        System.arraycopy(m, 0, receiveBuffer, 0, receivedLength);
        opcode = Util.readInt(receiveBuffer, 0, 2);

        ackReceived = (opcode == 5)
                || (blockNumber == Util.readInt(receiveBuffer,
                2, 2))
                || (opcode == 6);

        // Adjust internals in accordance with options.
        if (512 != getBlockSize()
                && (opcode == 6)) {
            String s = Util.getString(receiveBuffer, 2, 7);

            if (!Util.equalsText(s, "blksize")) {
                reportError(131,
                        "Unknown blocksize ack package.");

                return;
            }

            int i, l;
            i = l = 0;
            byte[] bNumber = new byte[5];

            // Copies up to 5 digit bytes, stopping at the zero terminator, e.g. "1024" then 0
            // gives l = 4.
            while (i < bNumber.length) {
                if (receiveBuffer[10 + i] == 0) {
                    break;
                }

                l++;
                bNumber[i] = receiveBuffer[10 + i];
                i++;
            }

            try {
                // The server's value replaces blockSize, so it may be smaller than requested. A
                // value that fails parsing or the range check is reported as 131 and the waiting
                // sender is not signalled.
                setBlockSize(Integer.parseInt(Util.getString(bNumber, 0, l)));
            } catch (Exception err) {
                reportError(131,
                        "Unknown blocksize number.");

                return;
            }
        }

        // Release the wait lock
        if (ackReceived) {
            // Wakes the sendPacket wait so the transfer thread reads opcode and receiveBuffer.
            setWaiting(false);
            ThreadMonitor.signal(lock);
        }
    }

    /*
     * Event handling
     */

    /**
     * Fires a stateChanged event
     */
    public void fireStateChange(int newState) {
        // Each fire method does nothing when no listener was found in the constructor.
        if (listener != null) {
            listener.stateChanged(newState);
        }
    }

    /**
     * Fires a progress event
     */
    public void fireProgress(int action, int bytes, int percent, byte[] data) {
        if (listener != null) {
            listener.progress(action, bytes, percent, data);
        }
    }

    /**
     * Fires a finished event
     */
    public void fireFinished(int action) {
        if (listener != null) {
            listener.finished(action);
        }
    }

    /**
     * Fires an error event
     */
    @Override
    public void reportError(int code, String message) {
        // Errors found while handling incoming packets go to the listener instead of being thrown.
        if (listener != null) {
            listener.error(code, message);
        }
    }

    /* Methods */
    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int value) {
        // The range keeps a header plus block within the 65468-byte buffers.
        if (value > 65464
                || value < 8) {
            throw new CoreException(
                    "Block size must be between 8 and 65464 .");
        }

        this.blockSize = value;
    }

}
