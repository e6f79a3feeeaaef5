/*
 * Runs RSA encryption, decryption, signing and verification on data from a byte array, a file, a
 * caller-supplied stream or a hash value set directly, and sends results to a file, a stream, a
 * byte array or the hash-signature buffer. encrypt and decrypt load a key into the shared session,
 * open streams, process the whole input and close streams in a finally block. sign and verify
 * first reduce the input to a digest through prepareInput and then load a key. A key comes from a
 * KeyContainer when it holds one, and otherwise from the matching certificate. Setting a source
 * clears any hash set directly, and setting the hash clears the sources. reset leaves the
 * certificates and the PSS, salt length, key size, MGF1 and OAEP label settings untouched.
 */
package GarnoRio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>The RsaCmsProcessor is used to perform encryption, decryption, sign and
 * verify.</p>
 */
public class  RsaCmsProcessor extends  ConnectionBase
{
    //--- private variables

    private SessionWrapper m_rsa;
    /**
     * Three key holders: encryption keys serve encrypt and sign, recipient keys serve decrypt, and
     * signer keys serve verify. A container that holds a key takes precedence over its
     * certificate.
     */
    private  KeyContainer     m_encryptionkeys = new  KeyContainer();
    private  KeyContainer     m_recipientkeys = new  KeyContainer();
    private  KeyContainer     m_signerkeys = new  KeyContainer();
    protected ToggleFlag  auxData = new ToggleFlag();
    /**
     * Holds the signature that sign produces or that verify checks; it is base64 text when
     * base64Encoded is set.
     */
    private ByteArrayBuffer   m_HashSignature = new ByteArrayBuffer();
    /**
     * Holds the bytes that are signed or verified: either a hash given through setInputData or the
     * digest prepareInput computes from a source.
     */
    private ByteArrayBuffer   m_inputData = new ByteArrayBuffer();
    /**
     * Mapped through CryptoUtil.hashAlgorithmName to the hash name used for OAEP, digesting,
     * signing and verifying; resetState sets it back to 0.
     */
    private int     m_Encoding;

    /**
     * Each certificate is used only when its matching KeyContainer is empty: cert for encrypt and
     * sign, recipientCert for decrypt, signerCert for verify.
     */
    private Certificate2  cert = null;
    private Certificate2  recipientCert = null;
    private Certificate2  signerCert = null;

    // callback listener
    private ProgressListener         progressListener = null;

    // stream fields
    protected InputStream   input = null;
    /**
     * If this is null when openStreams runs, it creates and owns a FileOutputStream on outputFile,
     * or a ByteArrayOutputStream when no file name is set.
     */
    private OutputStream  output = null;
    private ByteArrayBuffer  inputFile = new ByteArrayBuffer();
    private ByteArrayBuffer  outputFile = new ByteArrayBuffer();
    /**
     * Used as the input source only when no stream and no input file name are set.
     */
    private ToggleFlag  inputBytes = new ToggleFlag();
    /**
     * Filled by closeStreams from an owned ByteArrayOutputStream, so it holds the result of
     * encrypt or decrypt when no output file or stream was given.
     */
    private ByteArrayBuffer   outputBytes = new ByteArrayBuffer();
    /**
     * The size that available() reports when streams open, or -1 if that call fails;
     * updateProgress divides by it.
     */
    private long      m_nInputLength;
    private long      m_BytesProcessed;
    private boolean   overwrite;
    private boolean   base64Encoded;
    //property
    private int       m_KeySize;
    /**
     * resetState clears this flag, while the PSS, salt length, label and MGF1 settings below keep
     * their values across a reset.
     */
    private boolean   m_UseOAEP = false;
    /**
     * Passed unchanged to the session's sign and verify calls; the constructor starts it at -1.
     */
    private int         m_SaltLength;
    private boolean   m_UsePSS;
    /**
     * Stored as base64 text; encrypt and decrypt decode it into label bytes only when OAEP is on
     * and the text is non-empty, otherwise the label is empty.
     */
    private ByteArrayBuffer   m_OAEPlabel = new ByteArrayBuffer();
    private ByteArrayBuffer   m_MGF1HashAlgorithm = new ByteArrayBuffer();

    /**
     * ownsInput and ownsOutput tell closeStreams whether it may close the current streams; the two
     * AfterProcessing flags decide that for streams the caller supplied.
     */
    private boolean       ownsInput = false,
                ownsOutput = false,
                m_CloseInputAfterProcessing = true,
                m_CloseOutputAfterProcessing = true;

    //--- public methods

    /**
     * Creates a new RsaCmsProcessor.
     */
    public RsaCmsProcessor(Object p, Object logwriter) {
        super(logwriter);
        if (p instanceof ProgressListener) {
            this.progressListener = (ProgressListener) p;
        }
        // m_rsa must exist before resetState runs, because resetState flushes it; generateKey
        // later applies this same 2048 key size.
        m_KeySize = 2048;
        m_rsa = new SessionWrapper(CryptoUtil.getEngine( "rsa"), m_KeySize);
        m_SaltLength = -1;
        m_UsePSS = false;
        resetState();
        // Set after resetState, which never changes it, so SHA1 stays the MGF1 default.
        m_MGF1HashAlgorithm.setString( "SHA1");
    }

    /**
     * get input data.
     */
    public byte[] getInputData() {
        return m_inputData.toByteArray();
    }
    /**
     * set Input Data.
     */
    public void setInputData(byte[] Value) {
        // A hash set this way replaces every other source, so prepareInput takes its no-source
        // branch and these bytes are signed or verified as they are.
        input = null;
        inputBytes.clear();
        inputFile.clear();
        m_inputData.setBytes(Value);
    }

    /**
     * get hash signature.
     */
    public byte[] getHashSignature() {
        return m_HashSignature.toByteArray();
    }
    /**
     * set hash signature.
     */
    public void setHashSignature(byte[] Value) {
        m_HashSignature.setBytes(Value);
    }
    public int getEncoding2(){
        return m_Encoding;
    }
    /**
     * set Encoding.
     */
    public void setEncoding(int Value) {
        m_Encoding = Value;
    }

    /**
     * set use oaep.
     */
    public void setUseOaep(boolean Value) {
        m_UseOAEP = Value;
    }

    /**
     * get InputBytes.
     */
    public byte[] getInputBytes() {
        return inputBytes.toByteArray();
    }

    /** set InputBytes */
    public void setInputBytes(byte[] Value) {
        // Setting any source (bytes, file or stream) drops a hash set directly, so prepareInput
        // digests the source instead.
        m_inputData.clear();
        inputBytes.setBytes(Value);
    }

    /** get OutputBytes */
    public byte[] getOutputBytes() {
        return outputBytes.toByteArray();
    }

    /** get InputFile */
    public String getInputFile() {
        return inputFile.getString();
    }
    /** set InputFile */
    public void setInputFile(String Value) {
        m_inputData.clear();
        inputFile.setString(Value);
    }
    /** get Output File.*/
    public String getOutputFile() {
        return outputFile.getString();
    }
    /** set Output-File*/
    public void setOutputFile(String Value) {
        outputFile.setString(Value);
    }
    /**get overwrite option*/
    public boolean getOverwrite() {
        return overwrite;
    }
    /** set overwrite option*/
    public void setOverwrite(boolean Value) {
        overwrite = Value;
    }
    /** get base64Encoded*/
    public boolean getBase64Encoded() {
        return base64Encoded;
    }
    /**Set base64Encoded*/
    public void setBase64Encoded(boolean Value) {
        base64Encoded = Value;
    }
    /** get MGF1 Hash Algorithm*/
    public String getHashAlgorithm() {
        return m_MGF1HashAlgorithm.getString();
    }
    /**set MGF1 Hash Algorithm*/
    public void setHashAlgorithm(String Value) {
        m_MGF1HashAlgorithm.setString(Value);
    }
    /**
     * get OAEP label.
     */
    public String getOaepLabel() {
        return m_OAEPlabel.getString();
    }
    /** set OAEP label.*/
    public void setOaepLabel(String Value) {
        m_OAEPlabel.setString(Value);
    }
    /**
     * set encryption cert.
     */
    public void setEncryptionCert(Certificate2 Value) {
        cert = Value;
    }
    /**
     * get encryption cert.
     */
    public Certificate2 getEncryptionCert() {
        return cert;
    }
    /**
     * set signer cert.
     */
    public void setSignerCert(Certificate2 Value) {
        signerCert = Value;
    }

    /**
     * get signer cert.
     */
    public Certificate2 getSignerCert() {
        return signerCert;
    }

    /**
     * set recipient cert.
     */
    public void setRecipientCert(Certificate2 Value) {
        recipientCert = Value;
    }

    /**
     * get recipient cert.
     */
    public Certificate2 getRecipientCert() {
        return recipientCert;
    }
    /** get encryption keys*/
    public  KeyContainer getEncryptionKeys() {
        return m_encryptionkeys;
    }
    /**
     * set encryption keys
     */
    public void setEncryptionKeys(  KeyContainer Value) {
        m_encryptionkeys =  Value;
    }
    /**
     * get signer keys
     */
    public  KeyContainer getSignerKeys() {
        return m_signerkeys;
    }
    /**
     * set signer keys
     */
    public void setSignerKeys(  KeyContainer Value) {
        m_signerkeys =  Value;
    }
    /**
     * get recipient keys
     */
    public  KeyContainer getRecipientKeys() {
        return m_recipientkeys;
    }
    /** set recipient keys*/
    public void setRecipientKeys(  KeyContainer Value) {
        m_recipientkeys =  Value;
    }

    @Override
    protected String getConfigProperty(PropertyRequest prop) throws CryptoException2 {
        // Each matched name returns its current value as text on a get, and on a set stores the
        // parsed value and falls through to return an empty string; names that are not matched go
        // to the base class.
        if (prop.matches( "UseOAEP")) {
            if (prop.isGet()) {
                return "" + m_UseOAEP;
            }
            m_UseOAEP = prop.getBoolean();
        } else if (prop.matches( "UsePSS")) {
            if (prop.isGet()){
                return "" + m_UsePSS;
            }
            m_UsePSS = prop.getBoolean();
        } else if (prop.matches( "SaltLength")) {
            if (prop.isGet()) {
                return "" + m_SaltLength;
            }
            m_SaltLength = prop.getInt();
        } else if (prop.matches( "KeySize")) {
            // A get reports the session's current level, while a set only stores m_KeySize, which
            // generateKey applies later, so a get right after a set may show the old size.
            if (prop.isGet()) {
                return "" + getKeySize();
            }
                m_KeySize = prop.getInt();
        } else if (prop.matches( "ExchangeAlgorithm") && prop.isGet()) {
            return "RSA-PKCS1-KeyEx";
        } else if (prop.matches( "SignatureAlgorithm") && prop.isGet()) {
            return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
        } else if (prop.matches( "CloseInputStreamAfterProcessing")) {
            if (prop.isGet()) {
                return "" + m_CloseInputAfterProcessing;
            }
            m_CloseInputAfterProcessing = prop.getBoolean();
        } else if (prop.matches( "CloseOutputStreamAfterProcessing")) {
            if (prop.isGet()) {
                return "" + m_CloseOutputAfterProcessing;
            } else {
                m_CloseOutputAfterProcessing = prop.getBoolean();
            }
        } else if (prop.matches( "KeyFormat")) {
            // A get reads the format from the encryption keys alone, while a set applies the same
            // format to all three containers.
            if (prop.isGet()) {
                return "" + m_encryptionkeys.getFormat();
            } else {
                m_encryptionkeys.setFormat(prop.getInt());
                m_signerkeys.setFormat(prop.getInt());
                m_recipientkeys.setFormat(prop.getInt());
            }
        } else if (prop.matches( "UseFIPSCompliantAPI")) {
                if (prop.isGet()) return super.getConfigProperty(prop);
                else {
                    // The session is rebuilt only when the flag actually changes, after the base
                    // class has handled it, and the new session is created with m_KeySize.
                    if (useFipsCompliantApi != prop.getBoolean()) {
                        super.getConfigProperty(prop);
                        m_rsa = new SessionWrapper( CryptoUtil.getEngine( "rsa"), m_KeySize);
                    }
                }
        } else if (prop.matches( "MGF1HashAlgorithm")){
            if (prop.isGet()) {
                return "" + getHashAlgorithm();
            }
            else {
                setHashAlgorithm(prop.getString());
            }
        } else if  (prop.matches( "OAEPparams")){
            if (prop.isGet()) {
                return "" + getOaepLabel();
            } else {
                setOaepLabel(prop.getString());
            }
        } else {
            return super.getConfigProperty(prop);
        }
        return "";
    }

    /** generate RSA Key*/
    public void generateKey() {
        try {
            // Applies the stored key size and flushes earlier session state before asking for a
            // new key, which is stored in the encryption keys that encrypt and sign use.
            setKeySize(m_KeySize);
            m_rsa.flush();
            RsaKey key = m_rsa.receive(true,false);
            m_encryptionkeys.setKey(key);
        } catch (NoSuchAlgoException zua1) {
            throw new CryptoException2(zua1);
        }
    }

    /**
     * Resets the RsaCmsProcessor, removing all inputs
     */
    public void reset() {
        resetState();
    }

    /**
     * Encrypts the input data with the RSA key.
     */
    public void encrypt() {
        ByteArrayBuffer in = new ByteArrayBuffer();
        ByteArrayBuffer out = new ByteArrayBuffer();
        String enc = CryptoUtil.hashAlgorithmName(m_Encoding);
        ByteArrayBuffer k = new ByteArrayBuffer();
        // The MGF1 name and the hash name from m_Encoding are passed even when OAEP is off; the
        // label bytes stay empty unless OAEP is on and a label is set.
        if (m_UseOAEP && m_OAEPlabel.length() > 0) CryptoUtil.base64Decode(m_OAEPlabel.getString(),k);
        // The key is loaded before openStreams, so a missing key or an unsuitable certificate
        // fails before any file is opened or created.
        loadKey();
        openStreams(true);
        try {
            // The whole input is buffered in memory because a single session call takes all of it.
            readAllInput(in);
            out.put(m_rsa.unwrapKey(in.toByteArray(), m_UseOAEP, k.toByteArray(), enc, m_MGF1HashAlgorithm.getString()));
            // With base64Encoded set, the raw result is copied into in, which is reused as
            // scratch, and its base64 text replaces the contents of out.
            if (base64Encoded) {
                in.copyFrom(out.toByteArray(), out.length());
                out.clear();
                CryptoUtil.base64Encode(in.toByteArray(), in.length(), out);
            }
            output.write(out.toByteArray());
        } catch (IOException ioe) {
            throw new CryptoException2(104, "An I/O exception has occurred: " + CryptoException2.describe(ioe));
        } catch (NoSuchAlgoException gse) {
            throw new CryptoException2(gse);
        } finally {
            // Closes only streams this object owns; for an owned ByteArrayOutputStream this is
            // also the point where the result is copied into outputBytes.
            closeStreams();
        }
    }

    /**
     * Decrypts the input data with the recipient key.
     */
    public void decrypt() {
        ByteArrayBuffer in = new ByteArrayBuffer();
        ByteArrayBuffer out = new ByteArrayBuffer();
        String enc =  CryptoUtil.hashAlgorithmName(m_Encoding);
        ByteArrayBuffer OaepLabel = new ByteArrayBuffer();
        if (m_UseOAEP && m_OAEPlabel.length() > 0) CryptoUtil.base64Decode(m_OAEPlabel.getString(), OaepLabel);
        // Uses the recipient keys or recipientCert, not the encryption key that encrypt uses.
        prepareKey(true);
        openStreams(true);
        try {
            readAllInput(in);
            // Base64 input is decoded before the RSA step, the reverse of the order encrypt uses.
            if (base64Encoded) {
                CryptoUtil.base64Decode(in.getString(), out);
                in.copyFrom(out.toByteArray(), out.length());
                out.clear();
            }
            out.put(m_rsa.wrapKey(in.toByteArray(), m_UseOAEP, OaepLabel.toByteArray(), enc, m_MGF1HashAlgorithm.getString()));
            output.write(out.toByteArray());
        } catch (IOException ioe) {
            throw new CryptoException2(104, "An I/O exception has occurred: " + CryptoException2.describe(ioe));
        } catch (NoSuchAlgoException gse) {
            throw new CryptoException2(gse);
        } finally {
            closeStreams();
        }
    }

    /**
     * signs the data. Signature is stored in HashSignature property.
     */
    public void sign() {
        // prepareInput leaves either a digest or the given hash in m_inputData, and signData then
        // reads it.
        prepareInput();
        signData();
    }

    /**
     * verifies the signature
     */
    public boolean verify() {
        prepareInput();
        return verifySignature();
    }

    /**
     * Sets an input stream.
     */
    public void setInputStream(InputStream inStream){
        m_inputData.clear();
        input = inStream;
    }

    /**
     * Sets an output stream.
     */
    public void setOutputStream(OutputStream outStream){
        output = outStream;
    }

    /**
     * Closing here follows the ownership flags set by the last openStreams, so a caller's stream
     * is closed only if its AfterProcessing option was on at that time.
     */
    protected void resetState() throws CryptoException2 {
        m_rsa.flush();
        auxData.clear();
        m_encryptionkeys.clear();
        m_recipientkeys.clear();
        m_signerkeys.clear();
        m_inputData.clear();
        m_HashSignature.clear();
        inputBytes.clear();
        outputBytes.clear();
        inputFile.clear();
        outputFile.clear();
        closeStreams();
        m_Encoding = 0;
        m_UseOAEP = false;
        overwrite = false;
        base64Encoded = false;
        m_nInputLength = 0;
        m_BytesProcessed = 0;
    }

    private  void  loadKey() {
        // Keys in m_encryptionkeys win over cert, and error 102 is raised when neither is present;
        // the chosen key is copied into a fresh RsaKey and submitted to the session.
        boolean useCert = (null != cert);
        if (m_encryptionkeys.isEmpty() && !useCert) throw new CryptoException2(102, "No Key specified.");
        else {
            RsaKey _key = new RsaKey();
            if (useCert && m_encryptionkeys.isEmpty()) {
                _key = loadCertificate(cert);
            } else  {
               m_encryptionkeys.copyTo(_key);
            }
            try {
                m_rsa.submit(_key);
            } catch (NoSuchAlgoException zua1) {
                throw new CryptoException2(zua1);
            }
        }


    }

    /**
     * isRecipient true picks the recipient keys and then recipientCert (decrypt); false picks the
     * signer keys and then signerCert (verify); a container that holds a key is used before its
     * certificate.
     */
    private  void  prepareKey(boolean isRecipient) {
        boolean useSignerOrRecipientCert = signerCert != null;
        boolean useRecipientCert = recipientCert != null;
        if (isRecipient && m_recipientkeys.isEmpty() && !useRecipientCert)
            throw new CryptoException2(102, "No RecipientKey specified.");
        if (!isRecipient && m_signerkeys.isEmpty() && !useSignerOrRecipientCert)
            throw new CryptoException2(102, "No SignerKey specified.");
        else {
            RsaKey _key = new RsaKey();
            if (isRecipient) {
                if (useRecipientCert && m_recipientkeys.isEmpty())
                    _key = loadCertificate(recipientCert);
                else
                    m_recipientkeys.copyTo(_key);
            }
            else {
                if (useSignerOrRecipientCert && m_signerkeys.isEmpty())
                    _key = loadCertificate(signerCert);
                else
                    m_signerkeys.copyTo(_key);
            }
            try {
                m_rsa.submit(_key);
            } catch (NoSuchAlgoException zua1) {
                throw new CryptoException2(zua1);
            }
        }
    }
    /**
     * Prepares the input byte array.
     */
    private void prepareInput() {
        // A source exists when a file name, input bytes or a stream is set; its contents are then
        // hashed into m_inputData with the algorithm from m_Encoding.
        if (inputFile.length() <= 0 && inputBytes.length() <= 0 && input == null)  {
            // no input source: the HashValue is used as given
            if (m_inputData.length() <= 0) {
                   throw new CryptoException2(113, "Input data or HashValue must be specified.");
            }
        } else {
            digestStream(m_inputData);
            // The digest is stored as base64 text because signData and verifySignature decode
            // m_inputData whenever base64Encoded is set.
            if(base64Encoded) {
                ByteArrayBuffer buffer = new ByteArrayBuffer();
                CryptoUtil.base64Encode(m_inputData.toByteArray(), m_inputData.length(), buffer);
                m_inputData.copyFrom(buffer.toByteArray(), buffer.length());
            }
        }
    }

    private  RsaKey  loadCertificate(Certificate2 Cert) {
        RsaKey _key = null;
        try
        {
            // Any failure, including a key that is not an RsaKey or one that fails checkKey, is
            // reported as error 121.
            _key = (RsaKey)KeyExtractor.extractKey(Cert);
            KeyExtractor.checkKey(_key);
        }
        catch(Exception ec)
        {
            throw new CryptoException2(121, "The specified certificate is not suitable for this operation.");
        }
        return _key;
    }

    private void  openStreams(boolean withOutput) {
        // The counters are reset for each operation so that progress starts from zero.
        m_BytesProcessed = 0;
        m_nInputLength = 0L;
        // The overwrite check applies only when this object will create the output file itself; a
        // stream supplied by the caller skips it.
        if (withOutput && output == null && outputFile.length() > 0 && !overwrite) {
            if (StringUtil.fileExists(outputFile.getString())) {
                throw new CryptoException2(111, "OutputFile already exists and Overwrite is False.");
            }
        }

        ownsInput = ownsOutput = false;
        // Streams opened here are owned and closed by closeStreams; a caller's stream is closed
        // only if CloseInputStreamAfterProcessing is set. An input file name wins over input
        // bytes.
        if (input == null) {
            ownsInput = true;
            if (inputFile.length() > 0) {
                try
                    {
                    input= new FileInputStream(inputFile.getString());
                } catch (FileNotFoundException fnfe) {
                    throw new CryptoException2(305, "An I/O exception has occurred: " + CryptoException2.describe(fnfe));
                }
            }
            else
                input = new ByteArrayInputStream(inputBytes.toByteArray());
        } else {
            ownsInput = m_CloseInputAfterProcessing;
        }

        try {
            // Example: for a ByteArrayInputStream over 1000 bytes this is 1000, so after 500 bytes
            // are read updateProgress reports 50 percent.
            m_nInputLength = input.available();
        }
        catch (IOException ie) {
            m_nInputLength = -1;
        }

        // Output follows the same ownership rule as input, using CloseOutputStreamAfterProcessing
        // for a caller's stream; sign and verify pass false and open no output.
        if (withOutput && output == null) {
            ownsOutput = true;
            if (outputFile.length() > 0) {
                try {
                    output = new FileOutputStream(outputFile.getString());
                } catch (FileNotFoundException fnfe) {
                    throw new CryptoException2(306, "An I/O exception has occurred: " + CryptoException2.describe(fnfe));
                }
            }
            else
                output = new ByteArrayOutputStream();
        }
        else if (withOutput) {
            ownsOutput = m_CloseOutputAfterProcessing;
        }

    }

    /**
     * Both fields are set to null after closing, so the next openStreams rebuilds streams from the
     * file or bytes instead of reusing a closed one.
     */
    private void closeStreams() {
        try {
            if (ownsInput && input != null)
                {
                input.close();
                input = null;
            }
            if (ownsOutput && output != null)
                {
                // The in-memory result is copied before the stream is closed, which is how
                // getOutputBytes receives it.
                if (output instanceof ByteArrayOutputStream)
                    outputBytes.setBytes(((ByteArrayOutputStream) output).toByteArray());
                output.close();
                output = null;
            }
        } catch (IOException e) {
            throw new CryptoException2(304, "Error writing data.");
        }
    }

    /**
     * Opens input only, reads it in 262144-byte chunks, feeds each chunk to the hash and reports
     * progress, then makes a final zero-length call with the finish flag set, which writes the
     * digest into outb.
     */
    private void digestStream(ByteArrayBuffer outb) {
        String hashAlgorithm =  CryptoUtil.hashAlgorithmName(m_Encoding);
        byte[] data = new byte[262144];
        int read = 0;
        HashAlgorithm digest = null;
        openStreams(false);
        try {
            digest = CryptoUtil.create(hashAlgorithm);
            do {
                read = input.read(data);
                if (read > 0) {
                    CryptoUtil.hashUpdate(digest, data, read, false, outb);
                }
                // This is also called with -1 at end of stream; updateProgress ignores counts of
                // zero or less.
                updateProgress(read);
            } while (read > 0);
            CryptoUtil.hashUpdate(digest, emptyBytes, 0, true, outb);
        } catch (IOException ioe) {
            throw new CryptoException2(104, "An I/O exception has occurred: " + CryptoException2.describe(ioe));
        } catch (NoSuchAlgoException gse) {
            throw new CryptoException2(106, CryptoException2.describe(gse));
         } finally {
            closeStreams();
         }
    }

    private void signData() {
        String hashAlgorithm =  CryptoUtil.hashAlgorithmName(m_Encoding);
        // Signing uses the encryption key or cert through loadKey, not the signer keys that verify
        // uses.
        loadKey();
        m_HashSignature.clear();
        try {
            // In this mode m_inputData holds base64 text, from prepareInput or from a caller's
            // hash in that form, so it is decoded before signing and the signature is encoded
            // again.
            if (base64Encoded) {
                ByteArrayBuffer buffer = new ByteArrayBuffer();
                ByteArrayBuffer out = new ByteArrayBuffer();
                CryptoUtil.base64Decode(m_inputData.getString(), out);
                buffer.setBytes(m_rsa.sign(out.toByteArray(),hashAlgorithm, m_UsePSS, m_MGF1HashAlgorithm.getString(), m_SaltLength));
                CryptoUtil.base64Encode(buffer.toByteArray(), buffer.length(), m_HashSignature);
            } else {
                m_HashSignature.setBytes(m_rsa.sign(m_inputData.toByteArray(),hashAlgorithm, m_UsePSS, m_MGF1HashAlgorithm.getString(), m_SaltLength));
            }
        } catch (NoSuchAlgoException gse) {
            throw new CryptoException2(gse);
        }
    }

    private boolean verifySignature() {
        String hashAlgorithm =  CryptoUtil.hashAlgorithmName(m_Encoding);
        ByteArrayBuffer content = new ByteArrayBuffer();;
        ByteArrayBuffer signature = new ByteArrayBuffer();;
        // The key is loaded before the signature is checked, so a missing signer key reports error
        // 102 even when the signature is also missing.
        prepareKey(false);
        if(m_HashSignature.length() <= 0) throw new CryptoException2(124, "HashSignature must be specified.");
        else {
            // In base64 mode the signature and the content are both decoded from text; otherwise
            // both are copied as raw bytes.
            if (base64Encoded) {
                CryptoUtil.base64Decode(m_HashSignature.getString(), signature);
                CryptoUtil.base64Decode(m_inputData.getString(), content);
            }
            else {
                content.copyFrom(m_inputData.toByteArray(), m_inputData.length());
                signature.copyFrom(m_HashSignature.toByteArray(),m_HashSignature.length());
            }
            try {
                return m_rsa.verify(content.toByteArray(), hashAlgorithm, signature.toByteArray(), m_UsePSS, m_MGF1HashAlgorithm.getString(), m_SaltLength);
            } catch (NoSuchAlgoException gse) {
                throw new CryptoException2(gse);
            }
        }
    }

    /**
     * Appends chunks until read returns -1 at end of stream, so the whole input is held in memory.
     */
    private void readAllInput(ByteArrayBuffer out) throws IOException {
        byte[] data = new byte[262144];
        int read = 0;
        do {
            read = input.read(data);
            if (read > 0) {
                out.append(data, read);
            }
        } while (read > 0);
    }

    private int getKeySize() {
        return m_rsa.getLevel();
    }

    private void setKeySize(int value) {
        m_rsa.setLevel(value);
    }
    /** update progress*/
    public void updateProgress(long n) {
        // Example: with m_nInputLength 400000 and reads of 262144 and then 137856, percent is 65
        // and then 100. With a length of 0 or -1, percent stays -1. The cap at 100 covers input
        // longer than available() reported.
        if (n <= 0)
            return;
        m_BytesProcessed += n;
        int percent = -1;
        if (m_nInputLength > 0){
            percent = (int) ((m_BytesProcessed * 100) / m_nInputLength);
            if (percent > 100)
                percent = 100;
        }
        reportProgress(m_BytesProcessed, percent);
    }

    /** forwards an error to the progress listener */
    @Override
    public void onError(int code, String description) {
        // Does nothing when the constructor received no ProgressListener.
        if(progressListener != null) progressListener.onError(code, description);
    }

    /** forwards progress to the progress listener */
    public void reportProgress(long bytes, int percent) {
        if(progressListener != null) progressListener.onProgress(bytes, percent);
    }
}
