/*
 * Filters a stream of XML events so that EncryptedKey and EncryptedData elements are dropped from
 * the output, while the text of each CipherValue inside EncryptedData is fed to a
 * CipherDataDecryptor. decrypt stores the key entries, certificate entries, fallback key and RSA
 * key provider, resets the scan state, and then runs process(), which calls back into
 * handleElement and appendText. At an EncryptedData start tag, a key entry and an optional
 * certificate entry are chosen. The symmetric key is unwrapped with RSA when a certificate entry
 * exists, and decryption begins. The matching end tag ends decryption, and the remaining text goes
 * to the sink.
 */
package GarnoRio;

import java.util.Vector;

class EncryptedDataDecryptor extends XmlFilterHandler {

	private XmlOutputSink sink;
	private CipherDataDecryptor decryptor;
	private ByteArrayBuffer xmlBuffer;

	private Vector encryptedKeys;
	private Vector certificates;
	private ToggleFlag keyStore;
	private Certificate2 keyProvider;
	/**
	 * Both indexes start at -1, so the first in-order fallback in findEncryptedKey or
	 * findCertificate returns entry 0.
	 */
	private int keyIndex;
	private int certIndex;

	private boolean inEncryptedKey;
	private boolean inEncryptedData;
	private boolean inCipherValue;

	public EncryptedDataDecryptor() {
		super(null, new Object());
		decryptor = new CipherDataDecryptor();
		xmlBuffer = new ByteArrayBuffer();
	}

	public void decrypt(XmlOutputSink sink, Vector encryptedKeys, Vector certificates, ToggleFlag keyStore, Certificate2 keyProvider) {
		this.sink = sink;
		this.encryptedKeys = encryptedKeys;
		this.certificates = certificates;
		this.keyStore = keyStore;
		this.keyProvider = keyProvider;

		// These are reset on every call so that a reused instance restarts the in-order fallbacks
		// at the first entry.
		keyIndex = -1;
		certIndex = -1;

		inEncryptedKey = false;
		inEncryptedData = false;
		inCipherValue = false;
		xmlBuffer.reset();

		logInfo("Starting to decrypt EncryptedData content.");
		process();
		logInfo("EncryptedData content decrypted.");

		isSkipping();
	}

	private void isSkipping()
	{
		xmlBuffer.reset();

		logDebug("Decrypted XML:" );
		logDebug(this.xmlBuffer.getValue() );
	}

	@Override
	protected void handleElement(int type, String data, String prefix, String uri, String name) {

		// While either flag is set, every event is kept from the parent, including text and tags,
		// not only start tags.
		boolean skipStartTag = false;

		// Type 1 is handled as a start tag and type 2 as an end tag, as the log messages below
		// state; type 0 carries character data.
		if (type == 1) {
			if (this.matchesNamespace(uri, "EncryptedKey", "http://www.w3.org/2001/04/xmlenc#") ){
				{ this.inEncryptedKey = true; }
			}
			if (this.matchesNamespace(uri, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#") ){
				{ this.inEncryptedData = true;
					logInfo("Found EncryptedData element start tag, starting to decrypt.");
					this.decryptEncryptedData();}
			}
			// CipherValue only counts outside EncryptedKey, so a key's own CipherValue nested in
			// EncryptedData never reaches the data decryptor.
			if (this.matchesNamespace(uri, "CipherValue", "http://www.w3.org/2001/04/xmlenc#") && inEncryptedData && !this.inEncryptedKey ){
				{ this.inCipherValue = true; }
			}
		}

		if (type == 0 && inCipherValue) {
			{ this.appendCipherValue(data); }
		}

		// This check sits after the start-tag flags are set and before the end-tag flags are
		// cleared, so the opening and closing tags of both elements are suppressed too.
		if (this.inEncryptedKey || inEncryptedData) {
			skipStartTag = true;
		}

		if (type == 2) {
			if (this.matchesNamespace(uri, "EncryptedKey", "http://www.w3.org/2001/04/xmlenc#") ){
				{ this.inEncryptedKey = false; }
			}
			if (this.matchesNamespace(uri, "EncryptedData", "http://www.w3.org/2001/04/xmlenc#") ){
				{ this.inEncryptedData = false;
				this.finishEncryptedData();
				logInfo("Found EncryptedData element end tag, decrypt succeeded.");}
			}
			if (this.matchesNamespace(uri, "CipherValue", "http://www.w3.org/2001/04/xmlenc#") && inEncryptedData && !this.inEncryptedKey ){
				{ this.inCipherValue = false; }
			}
		}

		if (!skipStartTag) {
			super.handleElement(type, data, prefix, uri, name);
		}

	}


	private void decryptEncryptedData() {
		EncryptedTypeInfo ekey;
		EncryptedTypeInfo cert = null;
		ToggleFlag key;
		ByteArrayBuffer val = new ByteArrayBuffer();
		// An EncryptedData without an Id gives an empty value, which makes findEncryptedKey take
		// the next key entry in order.
		val.assign(getAttribute("Id") );

		ekey = this.findEncryptedKey(val.getValue() );
		if (ekey == null) {
			throw new CryptoException2(609, "Required element \"<EncryptedKey>\" is missing.");
		}
		// The key entry's id selects the certificate entry; an empty id takes the next certificate
		// entry in order.
		cert = this.findCertificate(ekey.id.getValue() );

		String algorithm = normalizeAlgorithm(ekey.method.getValue() );
		logInfo(formatMessage("Algorithm: {0}", algorithm) );
		this.sink.setAlgorithm(algorithm);

		// The certificate entry's key name wins; the key entry's name is used only when non-empty.
		if (cert != null) {
			this.sink.setKeyName(cert.keyInfo.keyName.getValue() );
		}
		else {
			if (ekey.keyInfo.keyName.length() > 0) {
				this.sink.setKeyName(ekey.keyInfo.keyName.getValue() );
			}
		}

		this.sink.beginData(ekey.id.getValue(), normalizeType(ekey.type.getValue() ), ekey.encoding.getValue() );

		if (cert == null) {
			// With no certificate entry, the keyStore passed to decrypt serves directly as the
			// symmetric key.
			this.decryptor.begin(this, this.keyStore, algorithm);
		}
		else {

			key = new ToggleFlag();

			boolean oaep = false;

			ToggleFlag in = new ToggleFlag();
			in.setValue(cert.cipherValue.getValue() );
			in.decode();

			// Only this exact method URI turns OAEP on; any other method decrypts without it.
			if (compare("http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p", cert.method.getValue() ) == 0) {
				logInfo("Using OAEP." );
				oaep = true;
			}

			RsaCmsProcessor p = new RsaCmsProcessor(null, new Object());

			logInfo("Starting to decrypt SymmetricKey using input Cert. Algorithm: RSA." );
			p.setUseOaep(oaep);
			p.setInputBytes(in.getBytes() );
			p.setRecipientCert(this.keyProvider);
			p.decrypt();
			key.setValue(p.getOutputBytes() );
			logInfo("SymmetricKey decrypted.");

			this.decryptor.begin(this, key, algorithm);
		}

	}


	private void finishEncryptedData() {
		this.decryptor.end();
	}

	private void appendCipherValue(String val) {
		this.decryptor.update(val);
	}

	/**
	 * A non-empty nodeId matching an entry's id wins and moves keyIndex there; otherwise the entry
	 * after keyIndex is returned. Example: with ids "a","b", a call with "a" sets keyIndex 0, then
	 * an empty id returns "b", then null.
	 */
	private EncryptedTypeInfo findEncryptedKey(String nodeId) {
		EncryptedTypeInfo ret;

		for (int x = 0; x < this.encryptedKeys.size();  x++) {
			ret = (EncryptedTypeInfo) this.encryptedKeys.get(x);
			if (lengthOf(nodeId) > 0) {
				if (compare(nodeId, ret.id.getValue() ) == 0) {
					this.keyIndex = x;
					return ret;
				}
			}
		}

		//no matching id found, just return the next in the list
		if (this.keyIndex + 1 < this.encryptedKeys.size()) {
			this.keyIndex++;
			return (EncryptedTypeInfo) this.encryptedKeys.get(this.keyIndex);
		}

		return null;
	}


	/**
	 * A non-empty certId returns the first entry whose references.indexOf(certId) is not -1 and
	 * leaves certIndex unchanged.
	 */
	private EncryptedTypeInfo findCertificate(String certId) {

		EncryptedTypeInfo ret;

		if (lengthOf(certId) == 0) {
			//just get next one from the list
			if (this.certIndex + 1 < this.certificates.size() ) {
				this.certIndex++;
				return (EncryptedTypeInfo) this.certificates.get(this.certIndex);
			}
			else {
				return null;
			}
		}

		for (int x = 0; x < this.certificates.size();  x++) {
			ret = (EncryptedTypeInfo) this.certificates.get(x);
			if (ret.references.indexOf(certId) != -1) {
				return ret;
			}
		}

		return null;

	}

	@Override
	protected void finish() {

		// The parent finishes its output before the sink is finished.
		super.finish();

		this.sink.finish();

	}

	@Override
	protected void appendText(int type, String value) {

		// Text under a node of type 3 is also kept in xmlBuffer; all text reaches the sink.
		if (getCurrentNode() != null && getCurrentNode().getType() == 3) {
			{ this.xmlBuffer.append(value); }
		}

		this.sink.appendText(type, value);

	}

}
