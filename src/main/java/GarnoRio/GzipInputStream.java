/*
 * Decompresses a gzip stream on top of the inflating base class. readHeader checks the fixed gzip
 * header, skips or records the optional fields, and then installs a fresh CRC-32 checksum.
 * readTrailer and close compare against that checksum. The constructor gives the base class a
 * PushbackInputStream, so rewindHeader can push back the bytes the decoder holds and restart with
 * a new decoder. readUncompressedSize works on the caller's raw stream instead. It peeks at the
 * last four bytes, which hold the gzip length field, and then restores the stream position.
 */
package GarnoRio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class GzipInputStream extends InflatingInputStream
{
    //~ Static fields/initializers ---------------------------------------------

    private static int BUFFER_TRAILER_SIZE = 8;

    //~ Instance fields --------------------------------------------------------

    private String fileName = "";
    private String comment = "";
    private int modTimeSeconds = 0;
    /**
     * -1 means unknown; it only changes when readUncompressedSize manages to read the trailer.
     */
    private long uncompressedSize = -1;
    /**
     * The stream exactly as the caller passed it, kept apart from the pushback wrapper that the
     * base class reads through.
     */
    private InputStream rawInput = null;
    private long headerStart = 0;

    //~ Methods ----------------------------------------------------------------

    String getFileName()
    {
        return fileName;
    }

    String getComment()
    {
        return comment;
    }

    long getModifiedTime()
    {
        // The header stores seconds, so this multiplies by 1000L in long arithmetic to get
        // milliseconds.
        return modTimeSeconds * 1000L;
    }

    private static PushbackInputStream wrapPushback(
            InputStream in,
            int pushBackSize)
    {
        // An existing PushbackInputStream is reused as is, so its own pushback capacity applies
        // instead of the requested size.
        if (in instanceof PushbackInputStream)
        {
            return (PushbackInputStream) in;
        }
        else
        {
            return new PushbackInputStream(
                    in,
                    pushBackSize);
        }
    }

    public GzipInputStream(InputStream input)
            throws IOException
    {
        // The 4096-byte pushback room limits how many buffered bytes rewindHeader can unread;
        // PushbackInputStream.unread throws IOException when they do not fit.
        super(
                wrapPushback(
                        input,
                        4096),
                new InflaterDecoder(),
                4096);
        rawInput = input;
        // The wrapped input is closed together with this stream unless a caller changes the flag.
        setCloseInput(true);
    }

    private String readCString()
            throws IOException
    {
        // Each byte becomes the char with the same code value. Reading stops at the first zero
        // byte or at end of stream, and at most 500 characters are kept.
        String out = "";

        // Read until EOF or 0 byte
        int count = 0;
        int byteRead;
        while ((byteRead = in.read()) > 0 && count++ < 500)
        {
            out += (char) byteRead;
        }

        // Adds the characters read plus one for the terminating byte, because these reads go
        // straight to in.
        bytesRead += count + (byteRead > 0 ? 0 : 1);

        // Fail on end of stream or an overlong string
        if (byteRead == -1 || count == 500)
        {
            throw new CryptoException2(102, "File name unreadable.");
        }

        return out;
    }

    public boolean hasAvailable()
    {
        try
        {
            // Any IOException from available() is reported as nothing available rather than
            // thrown.
            return in.available() > 0;
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    long getUncompressedSize()
    {
        return uncompressedSize;
    }

    public void readUncompressedSize()
    {
        //Wrap the entire thing in a try/catch block.
        try
        {
            if (rawInput.markSupported())
            {
                // The read limit is the whole available length, so reset stays valid after
                // skipping to the end.
                rawInput.mark(rawInput.available());
            }
            else if (!(rawInput instanceof FileInputStream))
            {
                // Without mark support only a file stream can skip back; leave the size unknown.
                return;
            }

            //We need to read the last four bytes back to find out the original size.
            long fileSize = rawInput.available() - 4;
            long bytesSkipped = rawInput.skip(fileSize);

            if (Math.abs(bytesSkipped) == fileSize)
            {
                byte[] buffer = new byte[4];
                rawInput.read(
                        buffer,
                        0,
                        4);
                // The mask turns a signed int into its unsigned value, so a stored length of -1
                // becomes 4294967295.
                uncompressedSize = toInt32(
                        buffer,
                        0,
                        4) & 0xffffffffL;

                if (rawInput.markSupported())
                {
                    rawInput.reset();
                }
                else
                {
                    // Negative skip moves a FileInputStream backward by the distance skipped plus
                    // the four bytes just read.
                    long reverseSkip = -bytesSkipped;

                    // Skip back before the 4 bytes we read as well
                    reverseSkip -= 4;

                    rawInput.skip(reverseSkip);
                }
            }
            else
            {
                if (rawInput.markSupported())
                {
                    rawInput.reset();
                }
                else
                {
                    rawInput.skip(-bytesSkipped);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    public void readHeader()
            throws IOException
    {
        int byteRead;

        // Read magic (2)
        byteRead = in.read();
        // 31 and 139 are the two gzip magic bytes, and method 8 is deflate.
        if (byteRead != 31)
            throw new CryptoException2(102, "The GZIP header is invalid.");

        byteRead = in.read();
        if (byteRead != 139)
            throw new CryptoException2(102, "The GZIP header is invalid.");

        // Read method (1)
        byteRead = in.read();
        if (byteRead != 8)
            throw new CryptoException2(102, "The GZIP header is invalid.");

        // Read flags (1)
        byte flags = (byte) in.read();

        // Bits 32, 64 and 128 are reserved in gzip and must be zero.
        if ((flags & (32 + 64 + 128)) != 0)
            throw new CryptoException2(102, "The GZIP header is invalid.");

        // Counts the magic, method and flags bytes, which were read directly from in.
        bytesRead += 4;

        // Read timestamp (4)
        modTimeSeconds = readInt();

        // Read Compression flags and OS flag (2)
        readByte();
        readByte();

        // Read/skip extra flag data if available
        if ((flags & (4)) != 0)
        {
            byte lo;
            int lob = in.read();
            bytesRead++;
            if (lob == -1)
                throw new CryptoException2(102, "The GZIP header is invalid.");

            lo = (byte) (lob & 0xFF);

            byte hi;
            int hib = in.read();
            bytesRead++;
            if (hib == -1)
                throw new CryptoException2(102, "The GZIP header is invalid.");

            hi = (byte) (hib & 0xFF);

            // FEXTRA length is little-endian: lo 0x10 and hi 0x01 give 272 bytes. The array only
            // supplies the count; the loop below reads and drops that many bytes.
            byte[] extra = new byte[((hi & 0xFF) << 8) + (lo & 0xFF)];

            for (int i = 0; i < extra.length; i++)
            {
                readByte();
            }
        }

        // Read and decode filename if available (FNAME comes first)
        if ((flags & (8)) != 0)
            fileName = readCString();

        // Read and decode comment if available
        if ((flags & (16)) != 0)
            comment = readCString();

        // Read/skip CRC data if available

        if ((flags & (2)) != 0)
        {
            readByte();
            readByte();
        }

        // A new checksum is created for each header, so a rewound or second member starts its CRC
        // from zero.
        checksum = new Crc32Checksum();
    }

    public void rewindHeader()
            throws IOException
    {
        // The bytes the decoder already pulled from in are pushed back so the data can be decoded
        // again from the same point. The cast holds because the constructor always hands the base
        // class a PushbackInputStream.
        byte[] header = decoder.getBufferedBytes();

        PushbackInputStream pi = (PushbackInputStream) in;
        pi.unread(
                header,
                0,
                header.length);
        bytesRead -= header.length;

        decoder = new InflaterDecoder();
    }

    /// <summary>
    /// Reads the GZip trailer data.
    /// </summary>
     @Override
     protected void readTrailer()
             throws IOException
    {
        byte[] trailer = readBytes(BUFFER_TRAILER_SIZE);

        // Both fields are masked to unsigned values so they compare correctly with the long from
        // checksum.getValue().
        long crc = toInt32(
                trailer,
                0,
                4) & 0xFFFFFFFFL;
        long uncomplen = toInt32(
                trailer,
                4,
                4) & 0xFFFFFFFFL;

        if (crc != checksum.getValue())
            throw new CryptoException2(127, "The CRC-32 checksum is incorrect.");
    }

    @Override
    public void close()
            throws IOException
    {
        // Repeated close calls do nothing after the first.
        if (closed)
            return;

        // A zero expectedCrc or a missing checksum skips this check.
        if (expectedCrc != 0 && checksum != null)
        {
            if (expectedCrc != checksum.getValue())
                throw new CryptoException2(127, "The CRC checksum is incorrect.");
        }

        if (closeInput)
            in.close();

        closed = true;
    }
}
