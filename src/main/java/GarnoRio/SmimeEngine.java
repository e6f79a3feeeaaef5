package GarnoRio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class SmimeEngine extends ConnectionBase implements SmimeCallback {

   // S/MIME operation.
   protected int operation;

   // Whether base64 encoding is applied.
   protected boolean applyBase64 = true;

   // Inverse of applyBase64.
   protected boolean noBase64 = false;

   // Offset of data after header info
   protected int contentOffset = 0;

   // Whether the input or output streams were
   // created by this class.
   protected boolean ownsInput = false;
   protected boolean ownsOutput = false;

   // Flags that control specific operations.
   protected boolean detachedSignature;
   protected boolean signatureTimestamp = true;
   protected boolean includeSignerCert;
   protected boolean includeKeyInfo = false;
   protected boolean includeHeaders = false;
   protected boolean includeInternalHeaders = true;
   protected boolean parseInternalHeaders = true;
   protected boolean delegateToFiles = false;

   // MIME header information.
   protected Vector headers = new Vector();

   // The certificates of the recipients.
   protected Vector recipientCerts = new Vector();

   // Information about each signature.
   protected Vector signatures = new Vector();

   // Other properties
   protected String headerValue = "";
   protected String boundary = "";
   protected String signedText = "";
   protected String algorithm = "";
   protected String digestAlgorithm = "";
   protected String mimeHeader = "";
   protected String pendingText = "";
   protected String recipientCert = "";
   protected String recipientCertFile = "";
   protected String smimeCapabilities = "";
   protected byte[] data = emptyBytes;
   protected byte[] emptyBuffer = emptyBytes;
   protected InputStream inputStream = null;
   protected OutputStream outputStream = null;
   protected int keySize;
   protected MimeBuilder mimeBuilder;

   // Certificate stores and certificates used during operations
   protected CertStore certStore = null;
   // Certificate used for signing.
   protected Certificate2 signingCert = null;
   // Certificate used for verifying.
   protected Certificate2 verifyCert = null;
   // Certificate used for decrypting
   protected Certificate2 decryptCert = null;
   // Certificate passed to the encoder when constructing a signature
   protected Certificate2 certChain = null;
   // Additional certificates that may be used to verify
   // a signature.
   protected Vector additionalCerts = new Vector();
   protected Hashtable oidNames = new Hashtable();

   private Object delegate = null;
   private SmimeCallback callback = null;

   public SmimeEngine(Object target, Object base) {
      super(base);

      //---- Use the owner as callback when it supports it.
      if(target instanceof SmimeCallback) {
         callback = (SmimeCallback) target;
      }

      mimeBuilder = new MimeBuilder(null, base);

      // Set the default values.
      init();

      // Add new OIDs
     DnNameRegistry.put(oidNames, "1.2.840.113549.1.9.1", "E");
     DnNameRegistry.put(oidNames, "2.5.4.3", "CN");
     DnNameRegistry.put(oidNames, "2.5.4.6", "C");
     DnNameRegistry.put(oidNames, "2.5.4.7", "L");
     DnNameRegistry.put(oidNames, "2.5.4.8", "S");
     DnNameRegistry.put(oidNames, "2.5.4.9", "STREET");
     DnNameRegistry.put(oidNames, "2.5.4.10", "O");
     DnNameRegistry.put(oidNames, "2.5.4.11", "OU");
     DnNameRegistry.put(oidNames, "2.5.4.12", "T");
     DnNameRegistry.put(oidNames, "2.5.4.17", "PostalCode");
   }

   // ---- Beginning of methods from ConnectionBase
   @Override
   protected String getConfigProperty(PropertyRequest request) throws CryptoException2 {
      if(request.matches("GenerateSignatureTimestamp")) {
         if(request.isGet() == false) {
            signatureTimestamp = request.booleanValue();
         }
         else {
            return "" + signatureTimestamp;
         }
      }
      else if(request.matches("IncludeHeaders")) {
         if(request.isGet() == false) {
            includeHeaders = request.booleanValue();
         }
         else {
            return "" + includeHeaders;
         }
      }
      else if(request.matches("RecipientCert")) {
         if(request.isGet() == false) {
            recipientCert = request.stringValue();
         }
         else {
            return recipientCert;
         }
      }
      else if(request.matches("RecipientCertFile")) {
         if(request.isGet() == false) {
            recipientCertFile = request.stringValue();
         }
         else {
            return recipientCertFile;
         }
      }
      else if(request.matches("ApplyB64Encoding")) {
         if(request.isGet() == false) {
            applyBase64 = request.booleanValue();
            noBase64 = !applyBase64;
         }
         else {
            return "" + applyBase64;
         }
      }
      else if(request.matches("ParseInternalHeaders")) {
         if(request.isGet() == false) {
            parseInternalHeaders = request.booleanValue();
         }
         else {
            return "" + parseInternalHeaders;
         }
      }
      else if(request.matches("IncludeInternalHeaders")) {
         if(request.isGet() == false) {
            includeInternalHeaders = request.booleanValue();
         }
         else {
            return "" + includeInternalHeaders;
         }
      }
      else if(request.matches("SMIMECapabilities") && request.isGet()) {
         return smimeCapabilities;
      }
      else {
         return super.getConfigProperty(request);
      }

      return "";
   }

   // ---- End of methods from ConnectionBase


   /**
    * Sets the stream from which data will be read for an operation.
    *
    * @param stream a reference to an {@link java.io.InputStream InputStream} from which data will be read.
    * @throws CryptoException2 if an error occurs.
    */
   public void setInputStream(InputStream stream) throws CryptoException2 {
      this.inputStream = stream;
   }

   /**
    * Sets the stream that will receive data from an operation.
    *
    * @param stream a reference to an {@link java.io.OutputStream OutputStream} that will receive data.
    * @throws CryptoException2 if an error occurs.
    */
   public void setOutputStream(OutputStream stream) throws CryptoException2 {
      this.outputStream = stream;
   }

   /**
    * Adds an X.509 certificate that will be used to encrypt data.
    *
    * @param certData a byte array containing the X.509 certificate
    * @throws CryptoException2 if an error occurs.
    */
   public void addRecipientCert(byte[] certData) throws CryptoException2 {
      Certificate2 cert = new Certificate2(certData);
      recipientCerts.add(cert);
   }

   /**
    * Encrypts the data in the {@link #setInputStream InputStream} and writes it to the
    * {@link #setOutputStream OutputStream}. Any certificates added with 
    * {@link #addRecipientCert addRecipientCert} are used to encrypt the data.
    *
    * @throws CryptoException2 if an error occurs.
    */
   public void encrypt() throws CryptoException2 {
      runOperation(2);
   }

   /**
    * Signs the data in the {@link #setInputStream InputStream} and sends it to the
    * {@link #setOutputStream OutputStream} using the signing certificate.
    *
    * @throws CryptoException2 if an error occurs.
    */
   public void sign() throws CryptoException2 {
      runOperation(3);
   }

   /**
    * Signs the data in the {@link #setInputStream InputStream}, encrypts the signed
    * data and sends it to the {@link #setOutputStream OutputStream}. The signing certificate
    * is used to sign data. All encryption certificates added with 
    * {@link #addRecipientCert addRecipientCert} are used to encrypt.
    *
    * @throws CryptoException2 if an error occurs.
    */
   public void signAndEncrypt() throws CryptoException2 {
      runOperation(4);
   }

   /**
    * Decrypts the data in the {@link #setInputStream InputStream} and sends it to
    * the {@link #setOutputStream OutputStream}.
    *
    * @throws CryptoException2 if an error occurs.
    */
   public void decrypt() throws CryptoException2 {
      runOperation(5);
   }

   /**
    * Verifies the signature on the data in the {@link #setInputStream InputStream}.
    *
    * @throws CryptoException2 if an error occurs.
    */
   public void verify() throws CryptoException2 {
      runOperation(6);
   }

   /**
    * Decrypts and verifies a message from the {@link #setInputStream InputStream} and sends it to 
    * the {@link #setOutputStream OutputStream}.
    *
    * @throws CryptoException2 if an error occurs.
    */
   public void decryptAndVerify() throws CryptoException2 {
      runOperation(7);
   }

   /**
    * Resets properties in the class to their initial values.
    *
    * @throws CryptoException2 if an error occurs.
    */
   public void reset() throws CryptoException2 {
      runOperation(1);
   }

   // ---- Beginning of properties

   /**
    * Sets the signing certificate.
    *
    * @param certificate a reference to a {@link Certificate2 Certificate2}.
    */
   public void setSigningCert(Certificate2 certificate) {
      this.signingCert = certificate;
   }

   /**
    * Gets the certificate used for signing.
    *
    * @return a reference to a {@link Certificate2 Certificate2}
    */
   public Certificate2 getSigningCert() {
      return signingCert;
   }

   /**
    * Sets the certificate that will be used to verify a signature.
    *
    * @param cert a reference to a {@link Certificate2 Certificate2}.
    */
   public void setVerifyCert(Certificate2 cert) {
      this.verifyCert = cert;
   }

   /**
    * Gets the certificate used when a signature is verified.
    *
    * @return a reference to a {@link Certificate2 Certificate2}.
    */
   public Certificate2 getVerifyCert() {
      return verifyCert;
   }

   /**
    * When <em>val</em> is <b>true</b>, create a detached signature during a sign operation.
    *
    * @param val whether the signature is detached.
    */
   public void setDetachedSignature(boolean val) {
      this.detachedSignature = val;
   }

   /**
    * Returns <b>true</b> if a detached signature will be created.
    *
    * @return returns <b>true</b> if a detached signature will be created.
    */
   public boolean isDetachedSignature() {
      return detachedSignature;
   }

   /**
    * Sets the encryption algorithm to the specified <em>algorithm</em>.
    * <p>
    * Recognized names include:
    * <ul>
    * <li>3DES</li>
    * <li>RC2CBC40</li>
    * <li>RC2CBC64</li>
    * <li>RC2CBC128</li>
    * <li>AESCBC128</li>
    * <li>AESCBC192</li>
    * <li>AESCBC256</li>
    * </ul>
    *
    * @param algorithm the encryption algorithm that will be used.
    */
   public void setAlgorithm(String algorithm) {
      this.algorithm = Base64Codec3.clean(algorithm.toUpperCase());

      if(this.algorithm.equals("RC2CBC40")) {
         this.keySize = 40;
      }
      else if(this.algorithm.equals("RC2CBC64")) {
         this.keySize = 64;
      }
      else if(this.algorithm.equals("RC2CBC128")) {
         this.keySize = 128;
      }
      else if(this.algorithm.equals("AESCBC128")) {
         this.keySize = 128;
      }
      else if(this.algorithm.equals("AESCBC192")) {
         this.keySize = 192;
      }
      else if(this.algorithm.equals("AESCBC256")) {
         this.keySize = 256;
      }
      else {
         this.keySize = 0;
      }

      this.algorithm = OidResolver.toOid(this.algorithm);

      if(
         (this.algorithm.equals("1.2.840.113549.3.2") || this.algorithm.equals("2.16.840.1.101.3.4.1.2")) &&
         this.keySize == 0
      ) {
         this.keySize = 128;
      }
   }

   /**
    * If <b>true</b>, includes the signer certificate in the message when signing.
    * This property is ignored when using the Encrypt operation.
    *
    * @param include whether the signer certificate is included.
    */
   public void setIncludeSignerCert(boolean include) {
      this.includeSignerCert = include;
   }

   /**
    * Returns the algorithm set with {@link #setAlgorithm setAlgorithm}.
    *
    * @return the algorithm.
    */
   public String getAlgorithm() {
      return algorithm;
   }

   /**
    * Returns <b>true</b> if the signer certificate is included in the message.
    *
    * @return returns <b>true</b> if the signer certificate is included in the message.
    */
   public boolean isIncludeSignerCert() {
      return includeSignerCert;
   }

   /**
    * Sets the header information for the data that is being encrypted or signed.
    *
    * @param header the header that instructs the remote system on how to handle the 
    * message.
    */
   public void setMimeHeader(String header) {
      this.mimeHeader = Base64Codec3.clean(header);
   }

   /**
    * The MIME header for the data that was encrypted or signed.
    *
    * @return a string with the MIME header of the message.
    */
   public String getMimeHeader() {
      return mimeHeader;
   }

   /**
    * The data to encrypt, sign, or verify.
    *
    * @return a byte array containing the data.
    */
   public byte[] getData() {
      return data;
   }

   /**
    * Sets the data to process with an operation.
    *
    * @param value a byte array containing the data to process.
    */
   public void setData(byte[] value) {
      this.data = Base64Codec3.copy(value);
   }

   /**
    * When <b>true</b>, key information is included during a sign operation.
    *
    * @param include whether the key information is included.
    */
   public void setIncludeKeyInfo(boolean include) {
     this.includeKeyInfo = include;
   }

   /**
    * Returns whether the key information is included.
    *
    * @return <b>true</b> if the key information gets included in the message.
    */
   public boolean isIncludeKeyInfo() {
      return includeKeyInfo;
   }

   /**
    * Returns a list with all the headers.
    *
    * @return a <code>Vector</code> containing the headers.
    */
   public Vector getHeaders() {
      return headers;
   }

   /**
    * Returns a string containing the headers, using the format "header: value\r\n".
    *
    * @return a formatted string with the headers
    */
   public String getHeaderString() {
      String hdrString = "";

      for(int i = 0; i < headers.size(); i++) {
         if(((HeaderLine) headers.elementAt(i)).getName().length() > 0) {
            hdrString += ((HeaderLine) headers.elementAt(i)).getName() + ":";
         }

         hdrString += " " + ((HeaderLine) headers.elementAt(i)).getValue() + "\r\n";
      }

      return hdrString;
   }

   /**
    * Adds the headers in the given text to the header list.
    *
    * @param header the header text to add.
    */
   public void addHeader(String header) {
      HeaderList.add(headers, header);
   }

   /**
    * This method is useful when processing data from an InputStream. It returns <b>true</b> if the 
    * header information contains a S/MIME signed content type, otherwise <b>false</b> is returned.
    *
    * @return <b>true</b> if the headers contain a signed message.
    */
   public boolean isSignedContent() {
      String signedData = getHeaderString().toLowerCase();

      if(signedData.indexOf("application/pkcs7-signature") != -1) {
         return true;
      }
      if(signedData.indexOf("application/x-pkcs7-signature") != -1) {
         return true;
      }
      if(signedData.indexOf("signed-data") != -1) {
         return true;
      }
      return false;
   }

   /**
    * This method is useful when processing data from an InputStream. It returns <b>true</b> if the 
    * header information contains a S/MIME encrypted content type, otherwise <b>false</b> is returned.
    *
    * @return <b>true</b> if the headers contain a encrypted message.
    */
   public boolean isEncryptedContent() {
      String encryptedData = getHeaderString().toLowerCase();

      if(encryptedData.indexOf("application/pkcs7-mime") != -1) {
         return true;
      }
      if(encryptedData.indexOf("application/x-pkcs7-mime") != -1) {
         return true;
      }
      if(encryptedData.toLowerCase().indexOf("enveloped-data") != -1) {
         return true;
      }
      return false;
   }

   /**
    * Returns the list of {@link Certificate2 Certificate2}s that have been added.
    *
    * @return the list of <code>Certificate2</code>s.
    */
   public Vector getRecipientCerts() {
      return recipientCerts;
   }

   /**
    * Provides information regarding the signatures that have been processed. 
    *
    * @return the list of signature information.
    */
   public Vector getSignatures() {
      return signatures;
   }

   /**
    * Gets the digest algorithm that will be used when creating a digital signature.
    *
    * @return the algorithm.
    */
   public String getDigestAlgorithm() {
      return digestAlgorithm;
   }

   /**
    * Sets the digest algorithm that will be used to create the 
    * digital signature, for example SHA1.
    *
    * @param algorithm the algorithm to use.
    */
   public void setDigestAlgorithm(String algorithm) {
      this.digestAlgorithm = Base64Codec3.clean(algorithm.toUpperCase());
      this.digestAlgorithm = OidResolver.toOid(this.digestAlgorithm);
   }

   /**
    * Returns a string with the header information.
    *
    * @return the headers specified for the data that will be encrypted or signed.
    */
   public String getHeaderText() {
      String hdrString = "";

      for(int i = 0; i < headers.size(); i++) {
         HeaderLine hdrLine = (HeaderLine) headers.elementAt(i);

         if(hdrLine.getName().length() > 0) {
            hdrString += hdrLine.getName() + ": ";
         }

         hdrString += hdrLine.getValue() + "\r\n";
      }

      return hdrString;
   }

   // ---- End of properties

   private SmimeFileDelegate getDelegate() {
      if(delegate == null) {
         delegate = new SmimeFileDelegate(this);
      }

      return (SmimeFileDelegate) delegate;
   }

   void resetBuffer() {
      emptyBuffer = emptyBytes;
   }

   /**
    * Restores the default settings.
    */
   public void init() throws CryptoException2 {
      operation = 0;
      // By default we include the signers' certificate in 
      // the message.
      includeSignerCert = true;
      detachedSignature = true;
      data = emptyBytes;
      headers.clear();
      recipientCerts.clear();
      setAlgorithm("3DES");
      setDigestAlgorithm("SHA1");
      mimeHeader = "Content-Type: text/plain\r\n";
   }

   void runOperation(int operation) throws CryptoException2 {
      resetBuffer();

      this.operation = operation;
      if(
         (operation != 0) &&
         (operation != 1)     
      ) {
         prepareStreams();
      }
      try {
         switch(operation) {
            case 0 :
            case 1 :
               init();
               return;
            case 2 :
               encryptMessage();
               break;
            case 3 :
               signMessage();
               break;
            case 4 :
               signAndEncryptMessage();
               break;
            case 5 :
               decryptMessage();
               break;
            case 6 :
               verifyMessage();
               break;
            case 7 :
               decryptAndVerifyMessage();
               break;
            case 8 :
               writeMessage();
               break;
         }
      }
      catch(CryptoException2 e) {
         if(delegateToFiles) {
            getDelegate().finishStreams();
         }
         else {
            try {
               if(ownsInput) {
                  inputStream.close();
                  inputStream = null;
               }

               if(ownsOutput) {
                  outputStream.close();
                  outputStream = null;
               }
            } catch(Exception e2) {
            }
         }
         throw e;
      }

      finishStreams();

      this.operation = 0;
   }

   /**
    * Decrypts a file.
    *
    * @param inputName the name of the input file containing the encrypted information.
    * @param outputName the name of the output file with the unencrypted information.
    * @throws CryptoException2 if an error occurs.
    */
   public void decryptFile(String inputName, String outputName) throws CryptoException2 {
      if(delegateToFiles) {
         getDelegate().decryptFile(inputName, outputName);
         return;
      }

      FileInputStream in   = null;
      FileOutputStream out = null;

      try {
         checkDigitalId();

         in       = new FileInputStream(inputName);
         out      = new FileOutputStream(outputName);

         InputStream prevIn = inputStream;
         OutputStream prevOut = outputStream;
         inputStream = in;
         outputStream = out;

         try {
            decryptMessage();
         }
         finally {
            if(inputStream != null) {
               inputStream.close();
            }

            if(outputStream != null) {
               outputStream.close();
            }
            inputStream = prevIn;
            outputStream = prevOut;
         }
      }
      catch(IOException e) {
         throw new CryptoException2(
            303,
            "An I/O exception has occurred: " + CryptoException2.describe(e)
         );
      }
   }

   /**
    * Encrypts a file.
    *
    * @param inputName the name of the input file containing the unencrypted information.
    * @param outputName the name of the output file containing the encrypted information
    * @throws CryptoException2 if an error occurs.
    */
   public void encryptFile(String inputName, String outputName) throws CryptoException2 {
      if(delegateToFiles) {
         getDelegate().encryptFile(inputName, outputName);
         return;
      }

      CmsEncoder encoder = null;

      InputStream in       = null;
      OutputStream out     = null;

      try {
         if(signingCert == null) {
            throw new CryptoException2(199, "No certificate was specified.");
         }

         in       = new FileInputStream(inputName);
         out      = new FileOutputStream(outputName);

         recipientCerts.clear();
         recipientCerts.add(new Certificate2(signingCert.getEncoded()));
         encoder = new CmsEncoder(syncLock);

         encoder.setEncryptionAlgorithm(algorithm);
         encoder.setRecipients(recipientCerts);

         in = encoder.encode(in, true, false, false, mimeHeader, applyBase64, 0);

         int count = 0;
         byte[] buffer = new byte[65536];

         // Now get the encrypted data.
         while((count = in.read(buffer)) > 0) {
            out.write(buffer, 0, count);
         }
      }
      catch(IOException e) {
         throw new CryptoException2(
            303,
            "An I/O exception has occurred: " + CryptoException2.describe(e)
         );
      }
      finally {
         if(out != null) {
            try {
               out.close();
            } catch(IOException ignore) {}
         }
         if(in != null) {
            try {
               in.close();
            } catch(IOException ignore) {}
         }
      }
   }

   /**
    * Write the message to the output stream.
    */
   public void sendMessage() {
      runOperation(8);
   }

   public void writeMessage() {
      MessageWriter writer = new MessageWriter(callback);
      writer.write(getHeaderText(), inputStream);
   }

   public void encryptMessage() throws CryptoException2 {
      if(delegateToFiles) {
         getDelegate().encryptMessage();
         return;
      }

      readHeadersCheck();

      // Make sure that there's a content-type and encoding type set.
      if(headers.size() == 0) {
         headers.add(
            new HeaderLine(
               "Content-Type", 
               "text/plain; charset=\"iso-8859-1\""
            )
         );
         headers.add(
            new HeaderLine(
               "Content-Transfer-Encoding",
               "8bit"
            )
         );
      }

      mimeHeader = getHeaderText();

      CmsEncoder encoder = new CmsEncoder(syncLock);
      encoder.setEncryptionAlgorithm(algorithm);
      encoder.setRecipients(recipientCerts);

      // Apply headers to the body portion to be encoded.
      inputStream = encoder.encode(
         inputStream, 
         true, 
         false, 
         false, 
         includeInternalHeaders ? mimeHeader : "", 
         applyBase64, 
         0 
      );

      try {
         if(includeHeaders) {
            outputStream.write((Base64Codec3.toBytes(encoder.getHeaders())));
            headers.clear();
         }
         else {
            addHeader(encoder.getHeaders());
         }

         int count = 0;
         byte[] buffer = new byte[65536];

         // Write the encrypted data
         while((count = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, count);
         }

         inputStream.close();
         outputStream.close();
      }
      catch(IOException e) {
         throw new CryptoException2(
            220,
            "Unable to encrypt stream (" +
            CryptoException2.describe(e, true) + ")."
         );
      }
   }

   public void signMessage() throws CryptoException2 {
      if(delegateToFiles) {
         getDelegate().signMessage();
         return;
      }

      checkDigitalId();

      mimeBuilder.setType(5);
      mimeBuilder.setText("");
      mimeBuilder.getParts().add(new MimePart());
      mimeBuilder.getParts().add(new MimePart());
      if(headers.size() == 0) {
         // Put a default header
         mimeBuilder.getPart(0).setHeaderMode(0);
         mimeBuilder.getPart(0).setContentType("text/plain");
         mimeBuilder.getPart(0).setParameters("charset=\"iso-8859-1\"");
      }
      else {
         // Use the given headers.
         mimeBuilder.getPart(0).setHeaderMode(3);
         mimeBuilder.getPart(0).setHeaders(getHeaderText());
      }
      mimeHeader = mimeBuilder.getPart(0).getHeaders();
      contentOffset = 0;

      // Now build the signer and get the data
      CmsEncoder encoder = new CmsEncoder(syncLock);

      encoder.setSkipBase64(noBase64);
      encoder.setSigningCert(signingCert);
      encoder.setCertChain(certChain);
      encoder.setDetached(detachedSignature);
      encoder.setSignatureTimestamp(signatureTimestamp);
      encoder.setDigestAlgorithm(digestAlgorithm);
      encoder.setIncludeSignerCert(includeSignerCert);
      encoder.setIncludeKeyInfo(includeKeyInfo);

      inputStream = encoder.encode(
         inputStream, 
         false, 
         false, 
         true, 
         includeInternalHeaders ? mimeHeader : "", 
         applyBase64, 
         0 
      );

      try {
         // Write the signer info.
         if(includeHeaders) {
            outputStream.write((Base64Codec3.toBytes(encoder.getHeaders())));
            headers.clear();
         }
         else {
            addHeader(encoder.getHeaders());
         }

         int count = 0;
         byte[] buffer = new byte[65536];

         // Write the signed data
         while((count = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, count);
         }

         inputStream.close();
         outputStream.close();
      }
      catch(IOException e) {
         throw new CryptoException2(
            220,
            "Unable to encrypt stream (" +
            CryptoException2.describe(e, true) + ")."
         );
      }
   }

   public void signAndEncryptMessage() throws CryptoException2 {
      if(delegateToFiles) {
         getDelegate().signAndEncryptMessage();
         return;
      }

      // Make sure that there's a content-type and encoding type set.
      if(headers.size() == 0) {
         headers.add(
            new HeaderLine(
               "Content-Type", 
               "text/plain; charset=\"iso-8859-1\""
            )
         );
         headers.add(
            new HeaderLine(
               "Content-Transfer-Encoding",
               "7bit"
            )
         );
      }
      else if(getHeaderString().indexOf("Content-Transfer-Encoding") < 0) {
         headers.add(
            new HeaderLine(
               "Content-Transfer-Encoding",
               "8bit"
            )
         );
      }

      mimeHeader = getHeaderText();

      readHeadersCheck();

      CmsEncoder encoder;
      contentOffset = 0;

      encoder = new CmsEncoder(syncLock);

      encoder.setSkipBase64(noBase64);

      encoder.setSigningCert(signingCert);
      encoder.setCertChain(certChain);
      encoder.setDetached(detachedSignature);
      encoder.setEncryptionAlgorithm(algorithm);
      encoder.setSignatureTimestamp(signatureTimestamp);
      encoder.setDigestAlgorithm(digestAlgorithm);
      encoder.setIncludeSignerCert(includeSignerCert);
      encoder.setIncludeKeyInfo(includeKeyInfo);
      encoder.setRecipients(recipientCerts);


      // Apply headers to the body portion to be encoded.
      inputStream = encoder.encode(inputStream, true, false, true, includeInternalHeaders ? mimeHeader : "", applyBase64, 0);

      try {
         if(includeHeaders) {
            outputStream.write((Base64Codec3.toBytes(encoder.getHeaders())));
            headers.clear();
         }
         else {
            addHeader(encoder.getHeaders());
         }

         int count = 0;
         byte[] buffer = new byte[65536];

         // Write the encrypted data
         while((count = inputStream.read(buffer)) > 0) {
            outputStream.write(buffer, 0, count);
         }

         inputStream.close();
         outputStream.close();
      }
      catch(IOException e) {
         throw new CryptoException2(220,
            "Unable to encrypt stream (" +
            CryptoException2.describe(e, true) + ").");
      }
   }

   public void decryptMessage() {
      if(delegateToFiles) {
         getDelegate().decryptMessage();
         return;
      }

      if(includeHeaders) {
         readHeaders();
      }

      SmimeMessage message = new SmimeMessage(callback, syncLock, outputStream);

      message.setDecrypt(true);
      message.setDigitalId(signingCert); // To decrypt we need a private key.
      message.setDecryptCert(decryptCert);
      message.setRecipientCert(recipientCert);
      message.setRecipientCertFile(recipientCertFile);
      message.setParseInternalHeaders(parseInternalHeaders);

      message.process(getHeaderText(), inputStream);

      addHeader(message.getHeaders());
      setAlgorithm(message.getAlgorithm());
   }

   public void verifyMessage() {
      if(delegateToFiles) {
         getDelegate().verifyMessage();
         return;
      }

      if(includeHeaders) {
         readHeaders();
      }

      try {
         SmimeMessage message = new SmimeMessage(callback, syncLock, outputStream);
         message.setVerify(true);
         message.setVerifyCerts(collectVerifyCerts());
         message.setParseInternalHeaders(parseInternalHeaders);

         message.process(getHeaderText(), inputStream);

         addHeader(message.getHeaders());
         setVerifyCert(message.getSignerCert());

         signatures = message.getSignatures();
         this.smimeCapabilities = message.getSmimeCapabilities();
      }
      catch(Exception e) {
         if(e instanceof CryptoException2) {
            int code = ((CryptoException2)e).getCode();

            if(code != 201) {
               code = 196;
            }

            throw new XmlParseException(
               e,
               code,
               "Unable to verify signature: " + CryptoException2.describe(e)
            );
         }
         else {
            throw new XmlParseException(
               e,
               196,
               "Unable to verify signature: " + CryptoException2.describe(e)
            );
         }
      }
   }

   private Vector collectVerifyCerts() {
      Vector certs = new Vector();
      if((additionalCerts != null) && (additionalCerts.size() > 0)) {
         certs.addAll(additionalCerts);
      }

      if(verifyCert != null) {
         certs.add(verifyCert);
      }

      return certs;
   }

   public void decryptAndVerifyMessage() {
      if(delegateToFiles) {
         getDelegate().decryptAndVerifyMessage();
         return;
      }

      checkDigitalId();

      if(includeHeaders) {
         readHeaders();
      }

      SmimeMessage message = new SmimeMessage(callback, syncLock, outputStream);

      message.setDecrypt(true);
      message.setVerify(true);

      message.setDigitalId(signingCert); // To decrypt we need a private key.
      message.setRecipientCert(recipientCert);
      message.setRecipientCertFile(recipientCertFile);

      message.setVerifyCerts(collectVerifyCerts());

      message.process(getHeaderText(), inputStream);

      addHeader(message.getHeaders());
      setVerifyCert(message.getSignerCert());

      signatures = message.getSignatures();
   }

   /**
    * Reads data from the input stream until the first blank line 
    * (\r\n\r\n or \n\n) and stores the headers in the list. After the method 
    * is run, the input stream will be positioned after the blank line.
    */
   public void readHeaders() {
      try {
         BoundedBuffer buffer = new BoundedBuffer();
         int b1, b2, b3;
         // Scan until we reach \r\n\r\n or \n\n
         while((b1 = inputStream.read()) > -1) {
            buffer.append((byte) b1);
            if(b1 == '\n') {
               b2 = inputStream.read();
               buffer.append((byte) b2);
               if(b2 == '\r') {
                  // Assume \r\n\r\n
                  b3 = inputStream.read();
                  buffer.append((byte) b3);
                  if(b3 == '\n') {
                     break;
                  }
               }
               else if(b2 == '\n') {
                  break;
               }
            }
         }

         addHeader(buffer.getText());
      }
      catch(IOException e) {
         throw new CryptoException2(
            0,
            "Error reading data:" + CryptoException2.describe(e)
         );
      }
   }

   protected void prepareStreams() {
      if(
         delegateToFiles &&
         operation != 8
      ) {
         getDelegate().prepareStreams();
         return;
      }

      ownsOutput = false;
      ownsInput = false;

      // If there are no input streams, create memory streams
      // and use the 'data' field as input.
      if(inputStream == null) {
         inputStream = new ByteArrayInputStream(data);
         ownsInput = true;
      }

      if(outputStream == null) {
         outputStream = new ByteArrayOutputStream();
         ownsOutput = true;
      }
   }

   protected void finishStreams() throws CryptoException2 {
      if(
         delegateToFiles &&
         operation != 8
      ) {
         getDelegate().finishStreams();
         return;
      }

      // Set return data.
      try {
         if(this.ownsInput) {
            inputStream.close();
            inputStream = null;
         }

         if(this.ownsOutput) {
            if(operation != 8) {
               this.data = (
                  (ByteArrayOutputStream)outputStream
               ).toByteArray();
            }

            outputStream.close();
            outputStream = null;
         }
      }
      catch(IOException e) {
         throw new CryptoException2(
            0,
            "Error writing data (" +
            CryptoException2.describe(e, true) + ")."
         );
      }
   }

   protected void checkDigitalId() throws CryptoException2 {
      if((signingCert == null) || !signingCert.hasPrivateKey()) {
         throw new CryptoException2(
            222,
            "No digital id was specified."
         );
      }
   }

   protected void readHeadersCheck() throws CryptoException2 {
      int count = 0;
      for(int i = 0; i < recipientCerts.size(); i++) {
         if(((Certificate2)recipientCerts.elementAt(i)).getBytes().length > 0) {
            count++;
         }
      }

      if(count == 0) {
         throw new CryptoException2(
            199,
            "An encryption certificate was not specified."
         );
      }
   }

   @Override
   public void onError(int code, String message) {
      if(callback != null) {
         callback.onError(code, message);
      }
   }

   public void onEvent(String level, String event, String message) {
      if(callback != null) {
         callback.onEvent(level, event, message);
      }
   }

   public void onProgress(String level, String message) {
      if(callback != null) {
         callback.onProgress(level, message);
      }
   }

   public static String getHeaderValue(Vector headers, String name) {
      return StringCodec.decode(
         HeaderList.getValue(
            HeaderList.find(
               headers, 
               name
            )
         )
      );
   }
}
