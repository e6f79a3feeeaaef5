/*
 * Socket connection that decodes an escaped byte stream for an optional SessionListener and
 * encodes the same escapes outgoing. In onDataIn, a -1 byte starts an escape and a doubled -1 is a
 * literal -1. A -1 followed by -3, -2, -5 or -4 takes one option byte, and -1 -6 through -1 -16
 * brackets a payload. Plain data collects in buffer and is flushed before escape commands and at
 * each chunk's end. state persists between calls, so sequences split across reads decode
 * correctly.
 */
package GarnoRio;

public class ResponseDecoder extends SocketConnection
{

    /**
     * 1 reads plain data, 2 follows an escape, 3 is inside a framed payload, 4 follows an escape
     * inside one, and 5 to 8 wait for the option byte after -3, -2, -5 and -4.
     */
    private int state = 1;
    private boolean passThrough = false;
    private TextBuffer buffer = new TextBuffer();
    private SessionListener listener = null;

    public ResponseDecoder(Object listener, Object other)
    {
        super(listener, other);
        if (listener instanceof SessionListener)
        {
            this.listener = (SessionListener) listener;
        }
        try
        {
            int port = 23;
            // secure is inherited; the port is 992 when it is set and 23 otherwise, and an error
            // from setPort is swallowed.
            if (secure)
            {
                port = 992;
            }
            setPort(port);
        }
        catch (CodedException2 e)
        {
        }
        // Stays 23 even when secure picked 992.
        standardPort = 23;
    }

    public void sendCommand(String command)
        throws CodedException2
    {
        writeText(command);
        flush(true);
    }

    @Override
    void onConnected()
    {
        super.onConnected();
        startNegotiation();
    }

    @Override
    void resetBufferSize()
    {
        // A reported size of 0 is raised to 1 so bufferSize stays positive.
        bufferSize = getReceiveBufferSize();
        if (bufferSize == 0)
        {
            bufferSize = 1;
        }
    }

    public void sendBytes(byte data[], int offset, int length)
        throws CodedException2
    {
        write(data, offset, length);
    }

    /**
     * Sends -1, command, option; the sendType methods pass -3, -2, -5 and -4 as the command.
     */
    public void sendEscape(byte command, byte option)
        throws CodedException2
    {
        writeRaw(new byte[] {
            -1, command, option
        });
    }

    public void setPassThrough(boolean flag)
    {
        passThrough = flag;
    }

    public boolean isPassThrough()
    {
        return passThrough;
    }

    public void sendRaw(byte data[])
        throws CodedException2
    {
        sendBytes(data, 0, data.length);
    }

    public void sendEscapedByte(int i)
        throws CodedException2
    {
        writeRaw(new byte[] {
            -1, (byte) i
        });
    }

    public void sendTypeThree(int i)
        throws CodedException2
    {
        sendEscape((byte) -3, (byte) i);
    }

    public void sendTypeTwo(int i)
        throws CodedException2
    {
        sendEscape((byte) -2, (byte) i);
    }

    public void sendTypeFive(int i)
        throws CodedException2
    {
        sendEscape((byte) -5, (byte) i);
    }

    public void sendTypeFour(int i)
        throws CodedException2
    {
        sendEscape((byte) -4, (byte) i);
    }

    public void sendWrapped(byte data[])
        throws CodedException2
    {
        sendFramed(data, 0, data.length);
    }

    public void sendFramed(byte data[], int offset, int length)
        throws CodedException2
    {
        // The payload is wrapped in -1 -6 … -1 -16; for example, {5, -1} goes out as -1, -6, 5,
        // -1, -1, -1, -16.
        TextBuffer framed = new TextBuffer().append(new byte[] { -1, -6 });
        for (int i = offset; i < offset + length; i++)
        {
            framed.append(data[i]);
            // Each -1 in the payload is doubled so the receiver does not take it for an escape.
            if (data[i] == -1)
            {
                framed.append(data[i]);
            }
        }
        writeRaw(framed.append(new byte[] { -1, -16 }).toByteArray());
    }

    private void flushBuffer()
    {
        if (buffer.size() > 0)
        {
            notifyBytes(buffer.toByteArray());
            buffer.reset();
        }
    }

    @Override
    public void onDataIn(byte data[], boolean flag)
    {
        for (int i = 0; i < data.length; i++)
        {
            // Checked on every byte, so if a listener callback turns it on mid-chunk, the rest of
            // that chunk is forwarded raw.
            if (passThrough)
            {
                buffer.append(data, i, data.length - i);
                flushBuffer();
                return;
            }
            byte value = data[i];
            switch (state)
            {
            case 1:
                if (value == -1)
                {
                    state = 2;
                    break;
                }
                buffer.append(value);
                break;

            case 2:
                // Bytes 7, -1, -1, 8 yield data 7, -1, 8.
                if (value == -1)
                {
                    buffer.append((byte) -1);
                    state = 1;
                    break;
                }
                // Buffered data goes out before the escape is reported, so the listener sees
                // events in stream order.
                flushBuffer();
                if (value == -3)
                {
                    state = 5;
                    break;
                }
                if (value == -2)
                {
                    state = 6;
                    break;
                }
                if (value == -5)
                {
                    state = 7;
                    break;
                }
                if (value == -4)
                {
                    state = 8;
                    break;
                }
                if (value == -6)
                {
                    state = 3;
                    break;
                }
                // Any byte not listed above goes to notifyStatus, and decoding returns to plain
                // data.
                notifyStatus(value);
                state = 1;
                break;

            case 3:
                if (value == -1)
                {
                    state = 4;
                    break;
                }
                // Frame bytes reuse buffer, which the flush in state 2 emptied.
                buffer.append(value);
                break;

            case 4:
                if (value == -1)
                {
                    buffer.append((byte) -1);
                    state = 3;
                    break;
                }
                // -1 -16 closes the frame; an empty frame reports nothing.
                if (value == -16)
                {
                    if (buffer.size() > 0)
                    {
                        notifyPayload(buffer.toByteArray());
                        buffer.reset();
                    }
                    state = 1;
                    break;
                }
                // The rest of the chunk is dropped, state stays 4 and the final flush is skipped.
                fireError(new CodedException2(4001, "Invalid server response."));
                return;

            // States 5 to 8 take one option byte each and route it to notifyLength, notifyIndex,
            // notifySize or notifyFlag, which call onDo, onDont, onWill and onWont.
            case 5:
                notifyLength(value);
                state = 1;
                break;

            case 6:
                notifyIndex(value);
                state = 1;
                break;

            case 7:
                notifySize(value);
                state = 1;
                break;

            case 8:
                notifyFlag(value);
                state = 1;
                break;
            }
        }

        // Frame data is held across chunks until -1 -16 arrives.
        if (state != 3 && state != 4)
        {
            flushBuffer();
        }
    }

    public void notifyStatus(int i)
    {
        if (listener != null)
        {
            listener.onCommand(i);
        }
    }

    @Override
    public void onStatus(int code, String message)
    {
        if (listener != null)
        {
            listener.onStatus(code, message);
        }
    }

    @Override
    public void onConnecting(String host, int port, String first, String second)
    {
        if (listener != null)
        {
            // Only the first of the two strings is passed on.
            listener.onConnecting(host, port, first);
        }
    }

    @Override
    public void onWarning(int code, String message)
    {
        if (listener != null)
        {
            listener.onWarning(code, message);
        }
    }

    public void notifyBytes(byte data[])
    {
        if (listener != null)
        {
            listener.onData(data);
        }
    }

    public void notifyLength(int i)
    {
        if (listener != null)
        {
            listener.onDo(i);
        }
    }

    public void notifyIndex(int i)
    {
        if (listener != null)
        {
            listener.onDont(i);
        }
    }

    @Override
    public void onError(int code, String message)
    {
        if (listener != null)
        {
            listener.onError(code, message);
        }
    }

    @Override
    public void onDisconnected()
    {
        super.onDisconnected();
        if (listener != null)
        {
            listener.onClosed();
        }
    }

    public void notifyPayload(byte data[])
    {
        if (listener != null)
        {
            listener.onSubnegotiation(data);
        }
    }

    public void notifySize(int i)
    {
        if (listener != null)
        {
            listener.onWill(i);
        }
    }

    public void notifyFlag(int i)
    {
        if (listener != null)
        {
            listener.onWont(i);
        }
    }
}
