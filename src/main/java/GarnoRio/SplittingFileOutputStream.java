/*
 * Writes a byte stream to one file or, when splitSize is positive, to a series of files of at most
 * splitSize bytes each. A run of '?' in the name is replaced by each part's zero-padded index.
 * openFile closes the current part and opens the next whenever the running size reaches the limit.
 * An existing file is refused unless overwrite is set.
 */
package GarnoRio;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class SplittingFileOutputStream extends OutputStream {
    /**
     * Constructor.
     *
     * @param fileName
     *            The name of the file to write to.
     * @throws CryptoException2
     *             on an error.
     */
    public SplittingFileOutputStream(String fileName, long splitSize, boolean overwrite)
            throws CryptoException2 {
        this.splitSize = splitSize;
        this.fileName = fileName;
        this.overwrite = overwrite;
        // The first part opens here, so a bad name or an existing file already fails in the
        // constructor.
        openFile(fileName);
    }

    private void openFile(String fileName) throws CryptoException2 {
        try {
            if (out != null)
                out.close();
        } catch (IOException ex) {
            throw new CryptoException2(304, "Error closing file \"" + fileName + "\".");
        }

        currentSize = 0;

        // replace a run of '?' in the name with the zero-padded file index
        if (splitSize > 0 && fileName.indexOf("?") >= 0) {
            int qp = fileName.indexOf("?");
            int l = 0;
            for (int i = qp; i < fileName.length() && fileName.charAt(i) == '?'; i++)
                l++;
            // For example, "part??.bin" with index 3 gives "part03.bin"; an index longer than the
            // run, such as 123 with two marks, is written in full.
            String n = "" + fileIndex;
            while (l > n.length())
                n = "0" + n;
            fileName = fileName.substring(0, qp) + n + fileName.substring(qp + l);
            // The index advances only when a name was substituted, so getFileIndex counts the
            // numbered parts opened so far.
            fileIndex++;
        }

        boolean fileExists = (new File(fileName)).exists();

        // throw an exception if the user doesn't want to overwrite an
        // existing file
        if (!overwrite && fileExists)
            throw new CryptoException2(8, "File \"" + fileName
                    + "\" exists and Overwrite is set to false.");

        try {
            out = new BufferedOutputStream(new FileOutputStream(fileName));
        } catch (IOException ie) {
            throw new CryptoException2(3, "Cannot create file \""
                    + fileName + "\".");
        }
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (off > b.length) || (len < 0) || ((off + len) > b.length)
                || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }

        while (len > 0) {
            int toWrite = len;
            if (splitSize > 0) {
                // Limits each chunk to the room left in the current part. With splitSize 10,
                // currentSize 7 and len 5, three bytes go here, a new part opens, and two bytes go
                // there.
                toWrite = (int) Math.min(len, splitSize - currentSize);
            }
            out.write(b, off, toWrite);
            off += toWrite;
            len -= toWrite;
            currentSize += toWrite;
            // Rolls over as soon as a part is full, so after exactly a multiple of splitSize bytes
            // a new, empty part already exists.
            if (splitSize > 0 && currentSize >= splitSize) {
                openFile(fileName);
            }
        }
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void write(int b) throws CryptoException2 {
        // The single-byte write rolls over before writing instead, so it opens no empty trailing
        // part.
        if (splitSize > 0 && currentSize >= splitSize) {
            openFile(fileName);
        }
        try {
            out.write(b);
        } catch (IOException ie) {
            throw new CryptoException2(3, "Cannot create file \""
                    + fileName + "\".");
        }
        currentSize++;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    OutputStream out = null;

    private boolean overwrite = false;
    private String fileName = "";
    private long splitSize = 0;
    private long currentSize = 0;
    private int fileIndex = 0;
}
