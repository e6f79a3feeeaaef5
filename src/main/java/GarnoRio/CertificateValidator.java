package GarnoRio;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.Vector;

/**
	CertificateValidator class 
	</p>
	This class wraps a certificate loaded from, or created for, a certificate store.
*/

public class CertificateValidator extends CoreObject {
	protected static final int [] KEY_USAGE_BITS = {0x80,0x40,0x20,0x10,0x08,0x04,0x02,0x01};
	protected static final String [] KEY_USAGE_NAMES = {"Digital Signatures","Key Authentication","Key Encryption", "Data Encryption",
												         "Key Agreement",     "Certificate Signing","Key Signing", "Encryption Only"};
												     
	public  static final String RSA_ALGORITHM = "RSA";       
	public  static final String DSA_ALGORITHM = "DSA";

	public  static final int NULL_TYPE    = 0;
	public  static final int FIRST_TYPE   = 1;
	public  static final int SECOND_TYPE  = 2;
	                                        
	private byte [] certBytes = EMPTY_BYTES;
	private byte [] storeBytes = Base64Codec.toBytes("MY");
	
	private String  keyName = "";
	private String  storeName = "";
	private String  alias = "";             
	private int     keyType = -1;
	private int     storeType = 0;
	private CertificateData certStore = null;
	private Vector     extensions = null;
	private CertificateStore store = null;	                     
	private boolean creating = false;
	private boolean loaded = false;  

	              
	public CertificateValidator() {		         
		creating  = true;
 		certStore = new CertificateData();		   
	}

	public CertificateValidator(int storeType, byte [] storeBytes, String alias, byte [] certBytes) {
		this(storeType, storeBytes, alias, "", certBytes);		  		
	}
	
	public CertificateValidator(int byteEncoding, String storeString, String alias, byte [] certBytes) {
		this(byteEncoding, Base64Codec.toBytes(storeString), alias, "", certBytes);		  
	}

	public CertificateValidator(int storeType, byte [] storeBytes, String alias, String password) {
		this(storeType, storeBytes, alias, password, EMPTY_BYTES);
	}

	public CertificateValidator(int storeType, String storeString, String alias, String password) {
		this(storeType, Base64Codec.toBytes(storeString), alias, password, EMPTY_BYTES);
	}
	
	public CertificateValidator(byte [] pemData) {
		this(9, pemData, "", "*", EMPTY_BYTES);
	}

	public CertificateValidator(String pemString) {
		this(8, Base64Codec.toBytes(pemString), "", "*", EMPTY_BYTES);	
	}

	public CertificateValidator(int storeType, byte [] storeBytes, String alias, String password, byte [] certBytes) {
		this();
		creating = false;
		load(storeType, storeBytes, alias, password, certBytes);		
	}

	private void load(int bst, byte [] storeBytes, String alias, String password, byte [] certBytes) {
		this.storeType  = bst;
		this.storeBytes = Base64Codec.copy(storeBytes);
		this.storeName  = alias;
		this.alias      = password;
		this.certBytes  = Base64Codec.copy(certBytes);
		this.keyName    = alias;

		if (bst == 11 || bst == 12) {
			store = new ProviderCertStore();
		} else if (Settings.useKeyStore || bst == 5 || bst == 4) {
			store = new KeyStoreCertStore();            				
		} else if (bst >= 6) {
			store = new FileCertStore();
			if (storeBytes.length > 0 && bst != 6 && bst != 8) {
				this.certBytes = Base64Codec.copy(storeBytes);
			}
		} else if (bst == 3 || bst == 2) {
			store = new MessageCertStore();            
		} else {
			throw new CompressionException(271, "Store type not supported.");
		}	  
		
		store.open(bst, storeBytes, alias);
		certStore = store.load(password, certBytes);
		
		loaded = true;
	}	

	
	public CertificateData getCertData() {
		return certStore;		  
	}
	
	
	/**
	@exclude
	This method refreshes the loaded certificate entry in its store.	
	*/
		
	public void reset() {
		if (certStore != null && store != null) {
			store.refresh(certStore.getHandle());
		}	  
	}
      
	/**
	@exclude
	This method returns the certificate store for this CertificateValidator object.	
	*/
	 	
	public CertificateStore getStore() {
		return store; 	
	}
	
	public  byte [] getStoreBytes() {
		return storeBytes;
	}
	
	
	/**
	This method returns the store name passed into this CertificateValidator instance.
	
	@return A java.lang.String value containing the store name.
	*/
	
	public String getStoreName() {
		return storeName;
	}
	
	
	/**
	This method returns the store type set for this CertificateValidator instance.
	
	@return An int value containing the store type.
	*/

	public int getStoreType() {
		return storeType;		  
	}
	
	/**
	This method specifies the type of the object store represented by this object.
	
	@param storeType    An int value containing the store type.
	*/
	
	public void setStoreType(int v) {
		if (loaded) {
			throw new CompressionException(290, "This field cannot be set if a certificate is already loaded.");  	  	  	  
		}

		storeType = v;
	}
	
	
	/**
	This method specifies a byte-array representation of the object store represented by this
	object. (See <link CertificateValidator, <b>CertificateValidator(byte[] pemData)</b> Constructor>
	for constructing this object with a PEM or RAW byte array.)
	
	@param value     A java.lang.byte[] value containing the store.
	*/
	
	public void setStoreBytes(byte [] v) {
		if (loaded) {
			throw new CompressionException(290, "This field cannot be set if a certificate is already loaded.");  	  	 
		}
		
		storeBytes = Base64Codec.copy(v);	
	}
		

	/**
	This method specifies a byte-array representation of the object store represented by this
	object. (See <link CertificateValidator, <b>CertificateValidator(byte[] pemData)</b> Constructor>
	for constructing this object with a PEM or RAW byte array.)
	
	@param value       A java.lang.byte[] value containing the store.
	@param offset      A java.lang.int value containin the offset.
	@param len         A java.lang.int value containing the length of the array.
	*/
	
	public void setStoreBytes(byte [] value, int offset, int len) {
		if (loaded) {
			throw new CompressionException(290, "This field cannot be set if a certificate is already loaded.");  	  	  	  	  	  	  	  	  
		}
	
		storeBytes = Base64Codec.copyRange(value, offset, len);  		
	}

	
	/**
	This method sets the name of the object store represented by this object.
		
	@param value      A java.lang.String value containing the store name.
	*/

	public void setStoreName(String v) {
		if (loaded) {
			throw new CompressionException(290, "This field cannot be set if a certificate is already loaded.");  	  
		}
		
		storeName       = v;
		this.keyName    = v;
	
		if (Settings.useKeyStore || storeType == 5 || storeType == 4) {
			store = new KeyStoreCertStore();            
		} else if (storeType >= 6) {
			store = new FileCertStore();
			if (storeBytes.length > 0 && storeType != 6 && storeType != 8) {
				certBytes = Base64Codec.copy(storeBytes);
			}
		} else if (storeType == 3 || storeType == 2) {
			store = new MessageCertStore();            
		} else {
			throw new CompressionException(271, "Store type not supported.");  	  
		}
		
		store.open(storeType, storeBytes, v);  		
	}

	
	
	/**
	This method sets the alias of the certificate in the keyStore represented by this object.
	
	@param value      A java.lang.String value containing the certificate alias.
	*/
	
	public void setAlias(String v) {
		if (loaded) {
			throw new CompressionException(290, "This field cannot be set if a certificate is already loaded.");  	  	  	  	  	  
		}
	
		this.alias = v;
		certStore  = store.load(v, certBytes);
		loaded = true;			
	}

	
	/**
	This method sets the raw bytes of the certificate represented by this object.
	(See <link CertificateValidator, <b>CertificateValidator(String filename)</b> Constructor>
	for constructing this object from a certificate file.)
	
	@param value     A java.lang.byte[] value containing the certificate bytes.
	*/
		
	public void setCertBytes(byte [] v) {
		if (loaded) {
			throw new CompressionException(290, "This field cannot be set if a certificate is already loaded.");  	  	  
		}
		
		if (store == null) {
			setStoreName(storeName);
		}
		certBytes = Base64Codec.copy(v);
		certStore = store.load(alias, v);		
		loaded = true;
	}

	
	/**
	This method sets the raw bytes of the certificate represented by this object.
	
	@param value       A java.lang.byte[] value containing the certificate bytes.
	@param offset      A java.lang.int value containing the offset.
	@param len         A java.lang.int value containing the length.
	*/
		
	public void setCertBytes(byte [] v, int offset, int len) {
		if (loaded) {
			throw new CompressionException(290, "This field cannot be set if a certificate is already loaded.");  	  	  	  	  		  		  	
		}


		if (store == null) {
			setStoreName(storeName);
		}
		certBytes = Base64Codec.copyRange(v, offset, len);
		certStore = store.load(alias, certBytes);
			
		loaded = true;	
	}


	/**
	This method returns an array containing the certificate chain for the certificate loaded 
	by the <link CertificateValidator> object.
	
	@return A <link CertificateValidator> [ ] value containing the Certificate chain of the certificate.
	*/
	  
	public CertificateValidator [] getCertificateChainEntries() {
		if (store == null) {
			return null;
		}

		try {			
			return store.getChainEntries(certStore.getHandle());
		} catch (Exception e) {
			throw new CompressionException(274, "Unable to retrieve certificate chain: " + CompressionException.describe(e));		  		
		}
	}	


	/**
	This method returns an array containing the java.security.cert.Certificate chain
	for the certificate loaded by the <link CertificateValidator> object.
	
	@return A Certificate [ ] value containing the certificate chain of the certificate.
	*/
		
	public Certificate [] getCertificateChain() {             
		if (store == null) {
			return null;
		}

		return store.getCertificateChain(certStore.getHandle());
	}
	

	/**
	This method specifies the name of the private key to load from a key file for this
	CertificateValidator object.
	
	@param value     A java.lang.String value containing the key name.
	*/

	public void setKeyName(String value) {
	  	keyName = value; 
	}
	
	
	/**
	This method returns the name of the private key loaded from a key file for this
	CertificateValidator object.
	
	@return A java.lang.String value containing the private key name.
	*/

	public String getKeyName() {
		return keyName == null ? "" : keyName;
	}

	
	/**
	This method returns the raw bytes of the certificate represented by this object.
	
	@return A java.lang.byte[] value containing the certificate bytes.
	*/

	public byte [] getCertBytes() {
		if (certBytes == null || certBytes.length == 0) {
			byte [] bytes = getCertBytesEncoded();
			if (storeType == 10) {
				certBytes = bytes;
			} else if (bytes.length > 0) {
				certBytes = Base64Codec.encodePem(bytes, "CERTIFICATE");
			}	  
		}

		return certBytes;
	}	


	/**
	This method returns the encoded byte-array of the certificate represented by
	this object.
	
	@return A java.lang.byte [] value containing the encoded certificate.
	*/
		
	public byte[] getCertBytesEncoded() {
		return certStore == null ? EMPTY_BYTES : certStore.getEncoded(); 
	}

	
	/**
	This method returns a string containing the Subject Alternative Names of the certificate.
	
	@return A java.lang.String value containing the Subject Alternative Names of the certificate.
	*/	
	
	public String getSubjectAltNames() {
			String altNames = "";
			byte [] names = getExtension("2.5.29.17");

			AltNameList subNames = null;

			if (names != null && names.length > 0) {
				subNames = new AltNameList();
				subNames.decode(names);

				SubjectAltNameDecoder name = null;
				
				for (int i = 0; i < subNames.names.size(); i++) {
					name = ((SubjectAltNameDecoder) subNames.names.get(i));
					
					if (name.oid != null) {
						if (altNames.length() > 0) {
							altNames += ", ";  
						}
						
						altNames += name.oid;
					}
				}
			}

			return altNames;
		}


		
	/**
	This method returns the encoded byte-array value of the named extension.
	
	<h5>Example</h5>
	The following example gets the subject alternative names.
	<b>getExtension("2.5.29.17");</b>
	
	@param oid    A java.lang.String value containing the extension's name.
	
	@return A java.lang.byte[] value containing the encoded value of the extension.
	*/
	
		public byte [] getExtension(String value) {
			byte [] extBytes = EMPTY_BYTES;

			if (extensions == null) {
				getExtensions();			  
			}
			
			if (extensions != null) {
				CertExtension ext = null;

				for (int i = 0; i < extensions.size(); i++) {
					ext = (CertExtension)extensions.elementAt(i);
					
					if (value.equals(ext.getOid())) {
						return ext.getValue();			  
					}
				}
			}

			return extBytes;
		}

/**
	This method sets the encoded byte-array value of the named extension.
	Note that this method cannot be used to set extensions if the certificate
	is already loaded via any of the construtors.
	
	@param oid  A java.lang.String value containing the name of the extension.
	
	@param value   A java.lang.byte[] value containing raw bytes - not hex-encoded bytes.
*/
	  	
  	public  void setExtension(String name, byte [] v) {
  		if (!creating) {
			throw new CompressionException(202, "This property may not be set when a certificate is loaded.");  	  			  	  
		}
		
		if (extensions == null) {
			getExtensions();		  
		}
		
		if (extensions != null) {
			CertExtension ext = null;

			for (int i = 0; i < extensions.size(); i++) {
				ext = (CertExtension)extensions.elementAt(i);
				
				if (name.equals(ext.getOid())) {
					ext.setValue(v);
					return;			  
				}
			}
			
			extensions.add(new CertExtension(name, Base64Codec.copy(v)));		  
		}
	}

	
	/**
	This method returns a Vector of CertExtension objects representing the
	extensions for the certificate.
	
	@return A java.util.Vector of the extensions defined in the certificate.
	*/	

	public Vector getExtensions() {
		if (extensions == null && certStore != null) {
			extensions = certStore.getExtensions();
		}
		
		return extensions;
	}	

	
	/**
	This method returns a string containing the extended key usage (extension
	identifier "2.5.29.37").
		
	@return A java.lang.String value containing the extended key usage of the certificate.
	*/
	
	public String getExtendedKeyUsage() {
		byte [] codedBytes = getExtension("2.5.29.37");
		if (codedBytes == null || codedBytes.length <= 0) {
			return "";			  
		}
			
		try {
			codedBytes = new DerBuffer(codedBytes).readValue();
		} catch (Exception e) {
			// if it isn't wrapped in a sequence, don't decode
		}
		
		String usage   = "";
		KeyUsageList usages = new KeyUsageList();
		usages.decode(codedBytes);

		UsageOid oid = null;
		
		for (int i = 0; i < usages.items.size(); i++) {
			oid = ((UsageOid)usages.items.get(i));
			usage += (usage.length() > 0 ? ", " : "") + oid.oid;
		}

		return usage;
	}		  


	/**
		This method sets a list of extended key usage purposes for this certificate (extension
		identifier "2.5.29.37"). Note that this can only be set for a certificate 
		that was created with a <link CertificateValidator> object created with the no-arg 
		constructor. If a certificate was loaded via the other constructors, this method may 
		not be invoked.
		
		@param value     A java.lang.String value containing the key usage values to set.

		*/		  
		
		public   void setExtendedKeyUsage(String value) {
			if (!creating) {
				throw new CompressionException(202, "This property may not be set when a certificate is loaded.");  	  				  	  	  	  	  					 
			}
			
			KeyUsageList usage = new KeyUsageList();
			String [] oids = Base64Codec.split(value, ",");
			String oid = null;
			UsageOid usageId = null;
			
			for (int i = 0; i < oids.length; i++) {
				oid = oids[i].trim();
				usageId  = new UsageOid();
				usageId.oid = oid; 
				usage.add(usageId);
			}
			
			setExtension("2.5.29.37", usage.encode());
		}


/**
	This method returns the common name (CN) of the certificate's subject.

	@return A java.lang.String value containing the common name.
*/
	
	public String getCommonName() {
		byte [] codedBytes = getCertBytesEncoded().length == 0 ? null : CertUtil.parseCertificate(getCertBytesEncoded()).getSubjectX500Principal().getEncoded();
		if (codedBytes == null || codedBytes.length <= 0) {
			return "";			  
		}
		
		try {
			codedBytes = new DerBuffer(codedBytes).readValue();
		} catch (Exception e) {
			// if it isn't wrapped in a sequence, don't decode
		}		

		DerBuffer oids = new DerBuffer(codedBytes);
		
		DerBuffer oid   = null;
		String value = "";

		while (!oids.isEmpty()) {
			oid = new DerBuffer(oids.readValue());
				
			oid.skipTag();	
			if (oid.readOid().equals("2.5.4.3")) {   // CN
				value = Base64Codec.bytesToString(oid.readValue());	
				break;
			}
		}

		return value;		
	}


	/**
	This method returns the date on which the certificate become valid.
	
	@return A java.lang.String value containing the date on which the certificate becomes valid.
	*/

	public String getNotBefore() {
		return certStore == null ? "" : certStore.getNotBefore();
	}
	
	
	/**
	This method returns the date on which the certificate becomes invalid.
	
	@return A java.lang.String value containing the date on which the certificate becomes invalid.
	*/

	public String getNotAfter() {
		return certStore == null ? "" : certStore.getNotAfter();
	}


	/**
	This method checks the current date to determine if the certificate is valid.
	
		@return   A java.lang.int code indicating whether the certificate is valid: <br>
		<ul>
		<li>0 = Certifificate is valid</li>
		<li>-1 = Certificate has not become valid</li>
		<li>1 = Certificate has become invalid</li>
		</ul>
	*/
	
	public int checkValidity() {
		Date runDate = DateUtil.parse(DateUtil.currentDate("dd-MMM-yyyy HH:mm:ss"));

		Date notBefore = DateUtil.parse(getNotBefore());
		Date notAfter  = DateUtil.parse(getNotAfter());
		
		// -1: certificate has not activated, 0: certificate is within valid dates, 1: certificate has expired
		if (runDate.compareTo(notBefore) < 0) {
			return -1;			  
		} else if (runDate.compareTo(notAfter) > 0) {
			return 1;			  
		}
		
		return 0;		  		
	}

	
	/**
		This method returns the alias of the certificate within a keyStore.
		
		@return A java.lang.String value containing the certificate alias.
	*/	
	
	public String getAlias() {
		return certStore == null ? alias : certStore.getAlias();
	}

	
	/**
		This method returns the issuer of the certificate.
		
		@return A java.lang.String value containing the issuer of the certificate.
	*/	
	
	public String getIssuer() {
		return certStore == null ? "" : certStore.getIssuer();
	}

	
	/**
		This method returns a value indicating the type of private key found in the 
		certificate.
		
		@return A java.lang.String value indicating the private key type.
	*/	
	
	public String getPrivateKeyFormat() {
		return store == null ? "" : store.getPrivateKeyFormat(certStore.getHandle());
	}	

	
	/**
		This method returns boolean indicating if the certificate contains any 
		private key.
		
		@return A boolean value indicating whether a private key is present.
	*/	
	
	public boolean hasPrivateKey() {
		return store == null ? false : store.hasPrivateKey(certStore.getHandle());
	}

	
	/**
		This method returns the alias associated with the private key in the 
		certificate. 
		
		@return A java.lang.String value containing the private key alias.
	*/	
	
	public String getPrivateKeyAlias() {
		return store == null ? "" : store.getPrivateKeyAlias(certStore.getHandle(), keyName);
	}


	/**
	This method returns the information for the certificate's public key as a string.
	
	@return A java.lang.String value containing the certificate's public key information.
	*/
	  
	public String getPublicKeyString() {
		return store == null ? "" : store.getPublicKeyString(alias, certBytes); 
	}	


	/**
		This method returns an integer value indicating the public key's algorithm:<br>
		<ul>
		<li>1 == RSA</li>
		<li>2 == DSA</li>
		<li>255 == other</li>
		<li>0 == none</li>
		</ul>
		
		@return An integer value indicating the public key's algorithm
		*/
	  
	public int getKeyTypeCode() {
		if (store == null) {
			return 0; 			  
		} 
			 
		if (keyType == -1) {
			keyType = store.getKeyType();
			 
			if (keyType == -1) {
				String algo = getSignatureAlgorithm();
				
				if (algo == null || algo.length() == 0) {
					keyType = 0;
				} else if (algo.equals(RSA_ALGORITHM)) {
					keyType = 1;
				} else if (algo.equals(DSA_ALGORITHM)) {
					keyType = 2;
				} else {
					keyType = 255;  
				}
			}
		}			 
		
		return keyType;
	}			  
			  

	/**
	This method returns a string containing a value indicating which algorithm 
	was used to create the certificate.
	
	@return A java.lang.String value containing the signature algorithm name.
	*/

	public String getSignatureAlgorithm() {
		return certStore == null ? "" : certStore.getSignatureAlgorithm();
	}

	
	/**
	This method sets the signature algorithm of a certificate created via the no-arg constructor.
	
	@param value      A java.lang.String value containing the signature algorithm name.
	*/

	public void setSignatureAlgorithm(String value) {
		if (!creating) {
			throw new CompressionException(202, "This property may not be set when a certificate is loaded.");
		}

		if (certStore != null) {
			certStore.setSignatureAlgorithm(value);
		}
	}

	  
	/** 
	This method allows the usage bits of a certificate to be set by name. This is used
	only if the certificate is constructed via the no-arg constructor. 
	@param value      A java.lang.String value containing the key usage value.
	*/
		
	public void setKeyUsageByName(String value) {
		if (!creating) {
			throw new CompressionException(202, "This property may not be set when a certificate is loaded.");  	  				  	  	  	  	  			 
		}

		int usageInt = 0;
		String [] usages = Base64Codec.split(value, ",");
		String usage;
		for (int s = 0; s < usages.length; s++) {
			usage = usages[s].trim();
			for (int i = 0; i < KEY_USAGE_NAMES.length; i++) {
				if (Base64Codec.matches(usage, KEY_USAGE_NAMES[i])) {
					usageInt |= KEY_USAGE_BITS[i];			  
				}
			}
		}
				
		setKeyUsageBits(usageInt);		  
	}


	/**
	  This method returns the certificate's version number.
	  
	  @return An integer value containing the certificate's version number.
	*/
	
	public int getVersion() {
		return certStore == null ? 0 : certStore.getVersion();
	}

	
	/**
	  This method returns the certificate's serial number.
	  
	  @return A java.lang.String value containing the certificate's serial number.
	*/	
		
	public String getSerialNumber() {
		return certStore == null ? "" : certStore.getSerialNumber();
	}

	
	/**
	This method returns a string containing the DN of the subject of a certificate.
	
	@return A java.lang.String value containing the subject DN.
	*/	
		
	public String getSubjectDN() {
		return certStore == null ? "" : certStore.getSubjectDN();
	}

	
	/**
	This method returns a string containing the DN of the issuer of a certificate.
	
	@return A java.lang.String value containing the issuer DN.
	*/	
	
	public String getIssuerDN() {
		return certStore.getIssuerDN();
	}

	
	/**
	This method returns a string containing the subject key ID of the certificate.
	
	@return A java.lang.String value containing the subject key ID.
	*/	

	public String getSubjectKeyId() {
		return certStore.getSubjectKeyId();
	}

	
	/**
	This method returns a string containing the friendly name of certificate usage.
	See the CertificateValidator Class to see a list of the usage bits.<br>
	
	@return A java.lang.String value containing the friendly name of certificate usage.
	  
	  */
	  
	public String getKeyUsageDescription() {
		int usageInt   = getKeyUsageBits();
		int remaining  = usageInt;
		String usage = "";

		if (usageInt != 0) {
			for (int i = 0; i < KEY_USAGE_BITS.length; i++) {
				if ((usageInt & KEY_USAGE_BITS[i]) == KEY_USAGE_BITS[i]) {			  
					usage += (usage.length() > 0 ? ", " : "") + KEY_USAGE_NAMES[i];
				}
				
				remaining = remaining & (~KEY_USAGE_BITS[i]);
			}		    
		}
		  
		if (remaining != 0) {
			usage += (usage.length() > 0 ? ", " : "") + "Other Purposes: " + Base64Codec.formatNumber((long) remaining, 4);  
		}

		return usage;		  
	}

	
	/**
	  This method returns an integer representing certificate usage bits.
	  See the CertificateValidator Class to see a list of the usage bits.<br>
	  
	  @return An integer containing the certificate usage bits.
	  */		
		  
	public int getKeyUsageBits() {
		byte [] codedBytes = getExtension("2.5.29.15");
		int usageInt = 0;
		
		if (codedBytes != null && codedBytes.length != 0) {
			BinaryValue binaryValue = new BinaryValue();
			binaryValue.decode(codedBytes);
			usageInt = (byte) Base64Codec.toInt(binaryValue.data, 0, binaryValue.data.length);
		}		  
		
		return usageInt & 0xFF;
	}


	/**
        This method allows the usage bits of a certificate to be set. This is used
		only if the certificate is constructed via the no-arg constructor.
		A value of zero or less removes the key usage extension.

        @param value  An integer containing the Key Usage bits to set.	
	*/
		 	
	public void setKeyUsageBits(int v) {
		if (!creating) {
			throw new CompressionException(202, "This property may not be set when a certificate is loaded.");  	  				  	  	  	  	  					  
		}
		
		if (v > 0) {
			BinaryValue usage = new BinaryValue();
			usage.data = Base64Codec.fromInt(v, 2);
		
			setExtension("2.5.29.15", usage.encode());
		} else {
			if (extensions == null) {
				getExtensions();
			}

			if (extensions != null) {
				CertExtension ext = null;
	
				for (int i = 0; i < extensions.size(); i++) {
					ext = (CertExtension)extensions.elementAt(i);
					
					if ("2.5.29.15".equals(ext.getOid())) {
						extensions.removeElementAt(i);			  
						return;			  
					}
				}
			}			  
		}
	}


	/**
	This method returns the password of the loaded certificate entry.
	
	@return A java.lang.String value containing the password.
	*/
	
	public String getPassword() {
		return certStore == null ? "" : certStore.getPassword();
	}	

	
	/**
	This method returns the Private Key of a certificate in java.security.PrivateKey format.

	@return A java.security.PrivateKey value containing the private Key.
	*/
	
	public PrivateKey getPrivateKey() {
		return store == null ? null : store.getPrivateKey(certStore.getHandle(), keyName);		
	}


	/**
	This method returns the Public Key of a certificate in java.security.PublicKey format.
	  
	@return A java.security.PublicKey value containing the public Key.
	*/
	
	public PublicKey getPublicKey() {
		return store == null ? null : store.getPublicKey(alias, certBytes);		  
	}	

	
	/**
	This method returns the Private Key of a certificate in RSAPrivateKey 
	(java.security.interfaces.RSAPrivateKey) format.
		
	@return A java.security.interfaces.RSAPrivateKey value containing the private Key.
	*/
	
	private RSAPrivateKey getRsaPrivateKey() {
			PrivateKey key = getPrivateKey();
			if (!(key instanceof RSAPrivateKey)) {
				throw new CompressionException(0, "Private key found with algorithm other than RSA.");
			}
	   		return (RSAPrivateKey) key;		  
	}

	
	/**
	This method returns the Private Exponent of a certificate.
		
	@return A java.lang.byte[] value containing the private exponent.
	*/
	
	public byte [] getPrivateExponent2() {
		return getRsaPrivateKey().getPrivateExponent().toByteArray();		  
	}

	
	/**
	This method returns the Modulus of the certificate.
		
	@return A java.lang.byte[] value containing the modulus.
	*/
	
	public byte [] getModulus2() {
		return getRsaPrivateKey().getModulus().toByteArray();		  
	}


	/**
	This method returns the certificate as an X509Certificate (cert package) formatted certificate.
	
	@return A java.security.cert.X509Certificate value containing the X.509 certificate.
	*/
	  
	public X509Certificate getX509Certificate() {
		return store == null ? null : store.getX509Certificate();
	}

	
	/**
	This method sets the certificate from an X509Certificate (cert package) formatted certificate.
	
	@param value     A java.security.cert.X509Certificate value containing the X509 certificate.
	*/	
	  
	public void setX509Certificate(X509Certificate cert) {
		if (store == null) {
	  		store = new KeyStoreCertStore();
		}	  	
		
	  	store.setCertificate(cert);
	  	certStore = store.load(cert.getSubjectDN().getName(), EMPTY_BYTES);           
	}


	/**
	This method returns the certificate public key in SSH fingerprint format.
	 
	@return A java.lang.String value containing the SSH fingerprint of the certificate.
	*/	
	  
	public String getSshFingerprint() {
		String sshFingerprint = "";
		try {
			ByteReader buffer = new ByteReader();

			PublicKey publicKey = getPublicKey();
			if (publicKey == null && getPublicKeyString().length() > 0) {
				publicKey = (new CertificateValidator(Base64Codec.decode(getPublicKeyString()))).getPublicKey();
			}
			
			if (publicKey != null) {
				if (getKeyTypeCode() == 1) {				
					RSAPublicKey rsaPublicKey = (RSAPublicKey)publicKey;
					
					if (rsaPublicKey == null && getPublicKeyString().length() > 0) {
						rsaPublicKey = (RSAPublicKey)((new CertificateValidator(Base64Codec.decode(getPublicKeyString()))).getPublicKey());
					}

					if (rsaPublicKey != null) {
						buffer.writeString("ssh-rsa");
						buffer.writeBytes(rsaPublicKey.getPublicExponent().toByteArray());
						buffer.writeBytes(rsaPublicKey.getModulus().toByteArray());
					}
				} else if (getKeyTypeCode() == 2) {		 
					DSAPublicKey dsaPublicKey = (DSAPublicKey)publicKey;
					
					if (dsaPublicKey != null) {
						buffer.writeString("ssh-dss");
						buffer.writeBytes(dsaPublicKey.getParams().getP().toByteArray());
						buffer.writeBytes(dsaPublicKey.getParams().getQ().toByteArray());
						buffer.writeBytes(dsaPublicKey.getParams().getG().toByteArray());
						buffer.writeBytes(dsaPublicKey.getY().toByteArray());							
					}
				}
			}
			
			if (buffer.size() > 0) {
				byte [] md5 = Base64Codec.convert(8, Base64Codec.convert(6, buffer.toByteArray()));
				for (int i = 0; i < md5.length; ) {
					sshFingerprint += (char)(md5[i++]);
					sshFingerprint += (char)(md5[i++]);
					if (i < md5.length) {
						sshFingerprint += ":";
					}
				}
			}
		} catch (CompressionException e) {
			// may not be able to create the fingerprint property
		}
		
	return sshFingerprint;      
  }


	static byte [] encodeText(byte [] data) {
		// consider as text if readable within first 5000 bytes
		int bufLen = 5000;
		if (data.length < 5000) {
			bufLen = data.length;  
		}

		for (int i = 0; i < bufLen; i++) {
			if ((data[i] < 0x2B && data[i] != 0x20 && data[i] != 0x0D && data[i] != 0x0A && data[i] != 0x09) || (data[i] > 'z')) {
				return data;
			}
		
		}
		
		return Base64Codec.decodeText(data);  
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();  	  
	}
}
