/*
 * Drives a text request/response exchange over a socket connection and moves bulk data in both
 * directions. Commands go out through sendCommand and related methods. waitForResponse then pumps
 * events until onDataIn has placed a complete delimited reply in response, and bytes after the
 * delimiter stay in buffer for the next reply. Uploads read from inputStream or a file path, line
 * by line or in chunks. Downloads go to outputStream or to a file opened by openFile, which
 * closeOutput releases afterwards. Progress is reported through onSegment, and the empty event
 * hooks can be overridden by subclasses.
 */
package GarnoRio;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

public class RequestChannel extends SocketConnection {
    protected static final byte[] SPACE = StringEncoder.toBytes(" ");
    protected static final byte[] DASH = StringEncoder.toBytes("-");
    /**
     * Holds received bytes not yet consumed as a response; onDataIn, extractResponse and reset all
     * share it.
     */
    protected ByteSink4 buffer = new ByteSink4();
    protected String response = null;
    protected InputStream inputStream = null;
    protected String filePath = "";
    protected String fileName = "";
    /**
     * Chooses what openFile does on failure: 0 throws, 1 reports the error and continues, and
     * other values ignore it.
     */
    protected int errorAction = 0;
    protected OutputStream outputStream = null;
    private RandomAccessFile randomAccessFile = null;
    protected int timeout;
    long bytesReceived = 0L;
    protected DataBuffer[] buffers = new DataBuffer[]{new DataBuffer(), new DataBuffer()};
    /**
     * Compared with getCurrentState in updateState to pick the connection mode.
     */
    int state = 0;

    RequestChannel(Object host, Object source) {
        this(host, (Socket)null, source);
    }

    RequestChannel(Object host, Socket socket, Object source) {
        super(host, socket, source);
        this.setDefaultTimeout(60);
        this.setSynchronous(true);
    }

    @Override
    void updateState() {
        this.connectionMode = this.getRequestedMode();
        if (this.connectionMode == 0) {
            // When no mode is requested, mode 2 is chosen while the current state equals state,
            // and mode 1 otherwise.
            this.connectionMode = this.getCurrentState() == this.state ? 2 : 1;
        }

    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setTimeout(int v) {
        this.timeout = v;
    }

    public String getResponse() {
        return this.response != null ? this.response : "";
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String v) {
        this.fileName = StringEncoder.nullToEmpty(v);
        // A non-empty file name drops any output stream, so the file becomes the download target;
        // an empty name leaves the stream in place.
        if (this.fileName.length() != 0) {
            this.outputStream = null;
        }

    }

    public void setOutputStream(OutputStream value) {
        this.outputStream = value;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String v) {
        this.filePath = StringEncoder.nullToEmpty(v);
        // Likewise, a non-empty path drops the input stream, so uploads read from the file.
        if (this.filePath.length() != 0) {
            this.inputStream = null;
        }

    }

    public void setInputStream(InputStream value) {
        this.inputStream = value;
    }

    @Override
    void resetState() {
        super.resetState();
        this.phase = 1;
    }

    void sendBytes(byte[] bytes) throws CodedException {
        this.sendBytesWithMode(bytes, 1);
        this.waitForResponse();
    }

    void sendCommand(String ln, String data) throws CodedException {
        this.sendCommandWithArgs(ln, (String)null, data);
    }

    void sendCommandWithArgs(String value, String first, String second) throws CodedException {
        // With a null command nothing is sent, and the call only waits for the next reply.
        // Otherwise the text is value, then a space and first when first is non-empty, then second
        // with no separator. For example, LIST, dir and CRLF give LIST dir followed by CRLF.
        if (value != null) {
            if (first != null && first.length() > 0) {
                value = value + " " + first;
            }

            this.sendString(value + second);
        }

        this.waitForResponse();
    }

    void sendText(String value, int flush) throws CodedException {
        this.sendBytesWithMode(StringEncoder.toBytes(value), flush);
    }

    void sendString(String value) throws CodedException {
        this.sendStringTo(value, (OutputStream)null);
    }

    void sendStringTo(String value, OutputStream output) throws CodedException {
        this.writeBytesTo(StringEncoder.toBytes(value), 1, output);
    }

    void sendRaw(byte[] bytes) throws CodedException {
        this.sendBytesWithMode(bytes, 1);
    }

    @Override
    void sendBytesWithMode(byte[] value, int flush) throws CodedException {
        this.writeChunk(value, 0, value.length, flush, (OutputStream)null);
    }

    void writeBytesTo(byte[] value, int flush, OutputStream output) throws CodedException {
        this.writeChunk(value, 0, value.length, flush, output);
    }

    void writeChunk(byte[] value, int idx, int length, int flush, OutputStream output) throws CodedException {
        // A caller-supplied stream bypasses the socket, and progress is reported through onSegment
        // only when flush is not 1.
        if (output != null) {
            try {
                output.write(value, idx, length);
                if (flush != 1) {
                    this.onSegment(length, value);
                }
            } catch (IOException ex) {
                throw new CodedException(304, ex.getMessage());
            }
        } else {
            this.sendData(value, idx, length, flush);
        }

    }

    void reset() throws CodedException {
        synchronized(this.lock) {
            // The reset applies only when the connection is already down; a live connection is
            // left untouched.
            if (!this.isConnected()) {
                this.setReceiving(false);
                this.buffer.clear();
                this.resetConnection(true, true);
            }

        }
    }

    // Keeps the text up to the first empty line and ends it with a single CRLF.
    protected static String normalizeHeader(String value) {
        if (value != null && value.length() != 0) {
            // A trailing CR gets the rest of its CRLF, then a blank line is added so that the
            // search below always succeeds. For example, A CRLF B becomes A CRLF B CRLF CRLF and
            // is cut to A CRLF B CRLF. Text that contains an inner blank line is cut at that line.
            String terminated = value.endsWith("\r") ? value + "\n\r\n" : value + "\r\n\r\n";
            return terminated.substring(0, terminated.indexOf("\r\n\r\n") + 2);
        }
        return "";
    }

    byte[] signRequest(byte[] value, String id, String key) throws CodedException {
        // The payload is first encoded unsigned, and the HMAC keyed with key is computed over that
        // encoded form, not over value itself.
        PacketBuilder digest = new PacketBuilder(null, this.lock);
        digest.mode = 1;
        digest.setCompressed(false);
        digest.setPayload(value);
        digest.encode();
        byte[] hash = new HmacSigner(StringEncoder.encode(key)).sign(digest.getEncoded());
        String signature = "";

        for(int i = 0; i < hash.length; ++i) {
            // Masking makes each byte 0 to 255, and the zero pad keeps two digits per byte, so
            // byte 0x0A adds 0a and the signature is twice the hash length.
            String r = StringEncoder.toHexString(hash[i] & 255).toLowerCase();
            if (r.length() == 1) {
                r = "0" + r;
            }

            signature = signature + r;
        }

        // The signature is stored as the id, a space and the hex digest; the packet is then
        // finished with it and returned as bytes.
        digest.setSignature(StringEncoder.encode(id + " " + signature));
        digest.finish();
        return digest.toByteArray();
    }

    protected boolean hasOutput() {
        return this.outputStream != null || this.fileName.length() != 0;
    }

    protected long availableBytes() {
        // The size comes from the stream's available count, or 0 if that call fails; otherwise it
        // is the file length. A missing file throws 303, and no source at all gives 0.
        if (this.inputStream != null) {
            try {
                return (long)this.inputStream.available();
            } catch (Exception ex) {
                return 0L;
            }
        } else if (this.filePath != null && this.filePath.length() > 0) {
            File file = new File(this.filePath);
            if (!file.exists()) {
                throw new CodedException(303, "Specified file does not exist.");
            } else {
                return file.length();
            }
        } else {
            return 0L;
        }
    }

    protected void openFile(long bytes) throws CodedException {
        try {
            this.randomAccessFile = new SocketTuner().openFile(this.fileName, bytes);
        } catch (IOException ex) {
            CodedException cex = new CodedException(304, "Cannot open/write file \"" + this.fileName + "\".");
            // Under action 0 the error is thrown. Under action 1 it is reported and
            // randomAccessFile stays null, so later writes to the file are skipped.
            switch(this.errorAction) {
                case 0:
                    throw cex;
                case 1:
                    this.reportError(cex);
            }
        }

    }

    protected void writeWithTerminator(byte[] buffer, byte[] linesep) throws CodedException {
        this.writeWithSuffix(buffer, 0, buffer.length, linesep);
    }

    protected void writeWithSuffix(byte[] buffer, int offset, int length, byte[] suffix) throws CodedException {
        // The output stream takes priority over the file, and with neither set the data is
        // dropped. A write failure releases the output before throwing 304.
        if (this.outputStream != null) {
            try {
                this.outputStream.write(buffer, offset, length);
                if (suffix.length > 0) {
                    this.outputStream.write(suffix);
                }
            } catch (IOException ex) {
                this.closeOutput();
                throw new CodedException(304, "Cannot write to local stream.");
            }
        } else if (this.randomAccessFile != null) {
            try {
                this.randomAccessFile.write(buffer, offset, length);
                if (suffix.length > 0) {
                    this.randomAccessFile.write(suffix);
                }
            } catch (IOException ex) {
                this.closeOutput();
                throw new CodedException(304, "Cannot write file \"" + this.fileName + "\".");
            }
        }

    }

    protected void closeOutput() {
        // The output stream is closed and cleared only when getCloseStreamAfterTransfer is true,
        // while an open file is always closed and cleared; close errors are ignored.
        if (this.outputStream != null && this.getCloseStreamAfterTransfer()) {
            try {
                this.outputStream.close();
            } catch (IOException ex) {
            } finally {
                this.outputStream = null;
            }
        }

        if (this.randomAccessFile != null) {
            try {
                this.randomAccessFile.close();
            } catch (IOException ex) {
            } finally {
                this.randomAccessFile = null;
            }
        }

    }

    protected void readSource(String linesep, int transferMode, int readMode, boolean suffix) throws CodedException {
        this.readSourceTo(linesep, transferMode, readMode, suffix, (OutputStream)null);
    }

    protected void readSourceTo(String filePath, int transferMode, int readMode, boolean stream, OutputStream output) throws CodedException {
        // An input stream set by setInputStream takes precedence; otherwise the first argument is
        // opened as a file path.
        if (this.inputStream == null) {
            this.readFile(filePath, transferMode, readMode, stream, output);
        } else {
            this.readStream(this.inputStream, transferMode, readMode, stream, output);
        }

    }

    protected void readFile(String fp, int lineTransferMode, int readMode, boolean buffer, OutputStream output) throws CodedException {
        InputStream in = null;

        try {
            in = new BufferedInputStream(new FileInputStream(fp));
            // Read mode 1 wraps the file in TextModeInputStream before the transfer.
            if (readMode == 1) {
                in = new TextModeInputStream(in);
            }

            this.readStream(in, lineTransferMode, readMode, buffer, output);
        } catch (IOException ex) {
            throw new CodedException(303, "Cannot open file \"" + this.fileName + "\".");
        } finally {
            // If opening failed, in is still null, and the exception from close is swallowed along
            // with any real close error.
            try {
                in.close();
            } catch (Exception ex) {
            }

        }

    }

    protected void readStream(InputStream input, int mode, int type, boolean buffered, OutputStream output) throws CodedException {
        try {
            if (buffered) {
                BufferedReader reader = null;
                reader = new BufferedReader(new InputStreamReader(input));
                this.readLines(reader, mode);
            } else {
                this.readChunks(input, mode, output);
            }
        } finally {
            // The input is closed when it was opened here from a file, or when
            // close-after-transfer is set for a caller's stream.
            if (this.inputStream == null || this.getCloseStreamAfterTransfer()) {
                try {
                    input.close();
                } catch (Exception ex) {
                }
            }

        }

    }

    private void readLines(BufferedReader reader, int mode) throws CodedException {
        try {
            String ln;
            while((ln = reader.readLine()) != null) {
                // Each line goes out without its original ending, followed by lineTerminator, so
                // CRLF or LF endings in the source all become lineTerminator. Events are processed
                // after every line.
                this.sendText(ln, mode);
                this.sendBytesWithMode(this.lineTerminator, mode);
                synchronized(this.lock) {
                    this.processEvents();
                }
            }

        } catch (IOException ex) {
            throw new CodedException(305, "Could not read from file.");
        }
    }

    private void readChunks(InputStream input, int mode, OutputStream output) throws CodedException {
        // A buffer size of 0 means the default of 65536 bytes per read.
        byte[] buffer = new byte[this.getBufferSize() == 0 ? 65536 : this.getBufferSize()];

        while(true) {
            int len;
            try {
                len = input.read(buffer, 0, buffer.length);
            } catch (IOException ex) {
                throw new CodedException(305, ex.getMessage());
            }

            // End of input, signalled by -1, ends the transfer.
            if (len == -1) {
                return;
            }

            this.writeChunk(buffer, 0, len, mode, output);
        }
    }

    boolean tryExtractResponse() {
        return this.extractResponse(true);
    }

    boolean extractResponse(boolean commit) {
        int index = -1;
        int sepLen = 0;
        byte[] sep = this.getDelimiter();
        // An empty delimiter never matches, so no response can be split out of the buffer.
        if (sep.length > 0) {
            index = this.buffer.indexOf(sep);
            sepLen = sep.length;
        }

        if (index != -1 && commit) {
            // The response is the text before the delimiter; the delimiter is removed with it, and
            // leftover bytes stay for the next reply. For example, with delimiter CRLF, a buffer
            // holding 220 ok CRLF X yields 220 ok and keeps X.
            this.response = this.decodeString(this.buffer.getBytes(), 0, index);
            this.buffer.remove(0, index + sepLen);
        }

        return index != -1;
    }

    void waitForResponse() throws CodedException {
        this.prepareRequest();
        this.response = null;
        // A complete reply that is already buffered is taken at once without waiting. Otherwise
        // receiving is switched on and events are pumped until a reply arrives.
        if (this.buffer.size() <= 0 || !this.tryExtractResponse()) {
            this.setReceiving(true);
            this.startTimeout(0);

            while(this.response == null) {
                if (!this.isConnected()) {
                    // A dropped connection ends the wait with the last recorded error, or with
                    // code 32000 when none was recorded.
                    throw this.lastError == null ? new CodedException(32000, "Connection closed.") : this.lastError;
                }

                this.processEvents();
            }

        }
    }

    protected String decodeString(byte[] value, int index, int length) {
        return StringEncoder.decode(value, index, length);
    }

    @Override
    public void onDataIn(byte[] bytes, boolean eof) {
        // A final chunk that arrives while nothing is buffered becomes the response directly,
        // without needing a delimiter.
        if (this.buffer.size() == 0 && eof) {
            this.response = this.decodeString(bytes, 0, bytes.length);
        } else {
            this.buffer.append(bytes);
            if (eof) {
                // At end of data a delimiter is appended, so whatever remains is released as the
                // final response.
                this.buffer.write(StringEncoder.copy(this.getDelimiter()));
            }

            // Without a complete reply, receiving stays on and the next chunk is awaited.
            if (!this.tryExtractResponse()) {
                return;
            }
        }

        this.setReceiving(false);
    }

    @Override
    public void onSegment(int count, byte[] buffer) {
        if (this.lastError == null) {
            // Progress stops accumulating once an error has been recorded; the running total is
            // reported with direction 0.
            this.bytesReceived += (long)count;
            this.onProgress(0, this.bytesReceived, buffer);
        }

    }

    @Override
    public void onError(int errorCode, String errorMessage) {
    }

    public void onStatus(int statusCode, String statusDescription) {
    }

    public void onCode(int code) {
    }

    public void onProgress(int direction, long total, byte[] buffer) {
    }

    public void onCount(int count) {
    }
}
