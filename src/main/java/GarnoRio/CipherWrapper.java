package GarnoRio;

import java.io.InputStream;
import java.io.OutputStream;

public class CipherWrapper implements ByteTransform
{
    public final static int MODE_CBC = 0;
    public final static int MODE_ECB = 1;
    public final static int MODE_OFB = 2;
    public final static int MODE_CFB = 3;
    public final static int MODE_CTS = 4;
    public final static int MODE_OFB8 = 5;
    public final static int MODE_GCM = 6;

    //
    // Padding enumeration
    public final static int PADDING_PKCS7 = 0;
    public final static int PADDING_ZEROS = 1;
    public final static int PADDING_NONE = 2;
    public final static int PADDING_ANSIX923 = 3;
    public final static int PADDING_ISO10126 = 4;

    private CipherEngine engine = null;
    private ProgressListener listener = null;

    public CipherWrapper()
    {
        this(null);
    }

    public CipherWrapper(ProgressListener listener)
    {

        this.listener = listener;

        try
        {
            //
            // Create the transform.
            engine = new CipherEngine(this, this);
            engine.initializing = true;
            engine.setEnabled(false);

            // Initialize the instance.
            engine.setMode(MODE_CBC);
            engine.setIvText("");
            engine.setIv(new byte[0]);
            engine.setKey(new byte[0]);
            engine.setPlainBytes(new byte[0]);
            engine.setCipherText("");
            engine.setPadText("");
            engine.setAuthenticated(false);
            engine.setPadding(PADDING_PKCS7);
            engine.setStreaming(false);
        }
        catch(CryptoException2 ex)
        {

        }

        engine.initializing = false;
    }

    /**
     * Attaches the provided listener to the operation. The listener receives status and progress messages.
     *
     * @param listener The listener implementation.
     */
    public void setListener(ProgressListener listener)
    {
        this.listener = listener;
    }

    /**
     * Gets or sets the mode for the encryption object.
     * 
     * @return Gets or sets the mode for the encryption object.
     */
    public int getMode()
    {
        return engine.getMode();
    }

    public String getModeName()
    {
        try
        {
            int value = this.getMode();

            switch(value)
            {
                case 1: return "ECB";
                case 2: return "OFB";
                case 3: return "CFB";
                case 4: return "CTS";
                case 5: return "8OFB";
                case 6: return "GCM";
                case 0: return "CBC";
                default: throw new CryptoException2("The Enum value '" + value + "' is invalid.");
            }
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the mode for the encryption object.
     * 
     * @param value Gets or sets the mode for the encryption object.
     */
    public void setMode(int value)
    {
        try
        {
            engine.setMode(value);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public void setModeName(String value)
    {
        try
        {
            if(value == null)
                throw new CryptoException2("The Enum string value can't be null.");

            if(value.equalsIgnoreCase("ECB"))
                this.setMode(MODE_ECB);
            else if(value.equalsIgnoreCase("OFB"))
                this.setMode(MODE_OFB);
            else if(value.equalsIgnoreCase("CFB"))
                this.setMode(MODE_CFB);
            else if(value.equalsIgnoreCase("CTS"))
                this.setMode(MODE_CTS);
            else if(value.equalsIgnoreCase("8OFB"))
                this.setMode(MODE_OFB8);
            else if(value.equalsIgnoreCase("GCM"))
                this.setMode(MODE_GCM);
            else if(value.equalsIgnoreCase("CBC"))
                this.setMode(MODE_CBC);
            else
                throw new CryptoException2("The Enum string value '" + value + "' is invalid.");
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the InitializationVector text.
     * 
     * @return Gets or sets the InitializationVector text.
     */
    public String getIvText()
    {
        return engine.getIvText();
    }

    /**
     * Gets or sets the InitializationVector text.
     * 
     * @param value Gets or sets the InitializationVector text.
     */
    public void setIvText(String value)
    {
        try
        {
            engine.setIvText(value);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the InitializationVector bytes.
     * 
     * @return Gets or sets the InitializationVector bytes.
     */
    public byte[] getIv()
    {
        return engine.getIv();
    }

    /**
     * Gets or sets the InitializationVector bytes.
     * 
     * @param value Gets or sets the InitializationVector bytes.
     */
    public void setIv(byte[] value)
    {
        try
        {
            engine.setIv(value != null ? (byte[])value.clone() : null);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the InitializationVector bytes.
     * 
     * @param iv A buffer.
     * @param pos The start position in the buffer.
     * @param len The number of bytes from buffer to use.
     */
    public void setIvRange(byte[] iv, int pos, int len)
    {
        try
        {
            engine.setIv(Base64Codec3.copyRange(iv, pos, len));
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the InitializationVector bytes from the characters of the text.
     */
    public void setKeyText(String value)
    {
        try
        {
            engine.setIv(value.getBytes());
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the raw encryption key bytes.
     * 
     * @return Gets or sets the raw encryption key bytes.
     */
    public byte[] getKey()
    {
        return engine.getKey();
    }

    /**
     * Gets or sets the raw encryption key bytes.
     */
    public void setKey(byte[] value)
    {
        try
        {
            engine.setKey(value != null ? (byte[])value.clone() : null);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the raw encryption key bytes.
     */
    public void setKeyRange(byte[] buffer, int pos, int len)
    {
        try
        {
            engine.setKey(Base64Codec3.copyRange(buffer, pos, len));
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the raw encryption key bytes from the characters of the text.
     */
    public void setPlainText(String value)
    {
        try
        {
            engine.setKey(value.getBytes());
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the plain text for the object.
     * 
     * @return Gets or sets the plain text for the object.
     */
    public byte[] getPlainBytes()
    {
        return engine.getPlainBytes();
    }

    /**
     * Gets or sets the plain text for the object.
     */
    public void setPlainBytes(byte[] value)
    {
        try
        {
            engine.setPlainBytes(value != null ? (byte[])value.clone() : null);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the plain bytes for the object.
     */
    public void setPlainRange(byte[] buffer, int pos, int len)
    {
        try
        {
            engine.setPlainBytes(Base64Codec3.copyRange(buffer, pos, len));
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the plain text for the object.
     */
    public void setPlainTextBytes(String value)
    {
        try
        {
            engine.setPlainBytes(value.getBytes());
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the cipher text for the object.
     * 
     * @return Gets or sets the cipher text for the object.
     */
    public String getCipherText()
    {
        return engine.getCipherText();
    }

    /**
     * Gets or sets the cipher text for the object.
     */
    public void setCipherText(String value)
    {
        try
        {
            engine.setCipherText(value);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets the text version of the padding bytes (hex encoded).
     */
    public String getPadText()
    {
        return engine.getPadText();
    }

    /**
     * Gets or sets the text version of the padding bytes (hex encoded).
     * 
     * @param value Gets or sets the text version of the padding bytes (hex encoded).
     */
    public void setPadText(String value)
    {
        try
        {
            engine.setPadText(value);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * The authentication tag.
     */
    public byte[] getTag()
    {
        return engine.getTag();
    }

    public boolean isAuthenticated()
    {
        return engine.isAuthenticated();
    }

    public void setAuthenticated(boolean value)
    {
        try
        {
            engine.setAuthenticated(value);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public int getPadding()
    {
        return engine.getPadding();
    }

    public String getPaddingName()
    {
        try
        {
            int value = this.getPadding();

            switch(value)
            {
                case 1: return "ZEROS";
                case 2: return "NONE";
                case 3: return "ANSIX923";
                case 4: return "ISO10126";
                case 0: return "PKCS7";
                default: throw new CryptoException2("The Enum value '" + value + "' is invalid.");
            }
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public void setPadding(int value)
    {
        try
        {
            engine.setPadding(value);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public void setPaddingName(String value)
    {
        try
        {
            if(value == null)
                throw new CryptoException2("The Enum string value can't be null.");

            if(value.equalsIgnoreCase("ZEROS"))
                this.setPadding(PADDING_ZEROS);
            else if(value.equalsIgnoreCase("NONE"))
                this.setPadding(PADDING_NONE);
            else if(value.equalsIgnoreCase("ANSIX923"))
                this.setPadding(PADDING_ANSIX923);
            else if(value.equalsIgnoreCase("ISO10126"))
                this.setPadding(PADDING_ISO10126);
            else if(value.equalsIgnoreCase("PKCS7"))
                this.setPadding(PADDING_PKCS7);
            else
                throw new CryptoException2("The Enum string value '" + value + "' is invalid.");
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Gets or sets a value indicating whether this instance is streaming.
     * 
     * @return <b>true</b> if this instance is streaming; otherwise, <b>false</b>.
     */
    public boolean isStreaming()
    {
        return engine.isStreaming();
    }

    /**
     * Gets or sets a value indicating whether this instance is streaming.
     * 
     * @param value <b>true</b> if this instance is streaming; otherwise, <b>false</b>.
     */
    public void setStreaming(boolean value)
    {
        try
        {
            engine.setStreaming(value);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public String transformText(String value)
    {
        try
        {
            return engine.transformText(value);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Resets the object.
     */
    public void reset()
    {
        try
        {
            engine.reset();
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public byte[] encryptBlock(byte[] plain, boolean finalBlock)
    {
        try
        {
            return engine.encrypt(plain, finalBlock);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public void finishEncrypt()
    {
        try
        {
            engine.finishEncrypt();
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public byte[] decryptBlock(byte[] cipher, boolean finalBlock)
    {
        try
        {
            return engine.decrypt(cipher, finalBlock);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    public void finishDecrypt()
    {
        try
        {
            engine.finishDecrypt();
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the input stream.
     * 
     * @param inStream The input stream.
     */
    public void setInputStream(InputStream inStream)
    {
        try
        {
            engine.setInputStream(inStream);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Sets the output stream.
     * 
     * @param outStream The output stream.
     */
    public void setOutputStream(OutputStream outStream)
    {
        try
        {
            engine.setOutputStream(outStream);
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Closes the underlying engine.
     */
    public void close()
    {
        try
        {
            if(engine != null)
                engine.close();
        }
        catch(CryptoException2 ex)
        {
            throw new WrappedException(ex);
        }
    }

    /**
     * Reports a status message and sends it to the listener.
     * 
     * @param status The status code.
     * @param message The message.
     */
    public void reportStatus(int status, String message)
    {
        if(listener != null)
            listener.onStatus(status, message);
    }

    /**
     * Reports the progress of the operation.
     * 
     * @param position The progress position in bytes.
     * @param percent The progress percentage.
     */
    public void reportProgress(long position, int percent)
    {
        if(listener != null)
            listener.onProgress(position, percent);
    }
}
