/*
 * Wraps one certificate or key held by a provider that createStore picks from the numeric format
 * type, and exposes its names, keys, extensions and text forms. The argument constructors choose
 * and open the provider, then load the certificate data by store name and bytes. Later getters ask
 * certData or the provider by that data's id. Once loaded is true, the store setters throw. The
 * extension, key-usage and key-password setters require isNew, which only the no-argument
 * constructor sets, or setNew. Extensions are read lazily from certData into one Vector that the
 * setters edit in place.
 */
package GarnoRio;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
 * X.509 certificate.
 */
public class CertificateEntry extends CertificateBase {
    /**
     * Constructor.
     */
    public CertificateEntry() {
        // An entry built from nothing is marked new so the extension and key-usage setters accept
        // changes, and certData starts as an empty CertificateData rather than null.
        isNew = true;
        certData = new CertificateData();
    }

    /**
     * Constructor.
     *
     * @param formatType
     *            The format of the certificate.
     * @param storeType
     *            The store type.
     * @param alias
     *            The alias of the certificate.
     * @param storeName
     *            The name of the store.
     * @param certBytes
     *            The certificate bytes.
     */
    public CertificateEntry(int formatType, byte[] storeType, String alias, String storeName, byte[] certBytes) {
        // Chaining to this() creates the empty CertificateData first. isNew is then cleared, so
        // the setters that need a new certificate throw code 202 on this entry.
        this();
        isNew = false;
        init(formatType, storeType, alias, storeName, certBytes);
    }

    public CertificateEntry(int formatType, byte[] storeType, String alias, String storeName) {
        this(formatType, storeType, alias, storeName, EMPTY_BYTES);
    }

    public CertificateEntry(int formatType, String storeType, String alias, String storeName) {
        this(formatType, StringEncoder.getBytes(storeType), alias, storeName, EMPTY_BYTES);
    }

    public CertificateEntry(int formatType, String storeType, String alias, byte[] certBytes) {
        this(formatType, StringEncoder.getBytes(storeType), alias, "", certBytes);
    }

    public CertificateEntry(int formatType, byte[] storeType, String alias, byte[] certBytes) {
        this(formatType, storeType, alias, "", certBytes);
    }

    public CertificateEntry(byte[] storeType) {
        // With only a store type, format 9 and store name "*" are used with no bytes; the String
        // overload below uses format 8 instead.
        this(9, storeType, "", "*", EMPTY_BYTES);
    }

    public CertificateEntry(String storeType) {
        this(8, StringEncoder.getBytes(storeType), "", "*", EMPTY_BYTES);
    }

    private void init(int formatType, byte[] storeType, String alias, String storeName, byte[] certBytes) {
        this.formatType = formatType;
        this.storeType = StringEncoder.copy(storeType);
        this.alias = alias;
        this.storeName = storeName;
        this.certBytes = StringEncoder.copy(certBytes);
        // The password starts out equal to the alias; setPassword can replace it before the
        // private key is read.
        this.password = alias;

        // createStore must run before load because it assigns and opens provider with the format,
        // store type and alias just stored.
        createStore();

        // load receives the caller's certBytes argument, and the id of the returned data is what
        // later provider calls use.
        certData = provider.load(storeName, certBytes);
        previousStoreName = storeName;
        // From here on, the setters for format, store type, alias, store name and bytes throw code
        // 290.
        loaded = true;
    }

    private void createStore() {
        // Branches are tried in order. Formats 11 and 12 take the encoded provider. Then the
        // global useNativeStore flag or format 4 or 5 selects the Java provider. Then any format
        // of 6 or above takes the memory provider, and 2 or 3 the key store provider. Anything
        // else, such as the default 0, throws code 271. For example, format 7 with useNativeStore
        // false gets the memory provider.
        if (formatType == 11 || formatType == 12)
            provider = new EncodedCertificateProvider();
        else if (BaseSession.useNativeStore || formatType == 5
                || formatType == 4) {
            provider = new JavaCertificateProvider();
        } else if (formatType >= 6) {
            provider = new MemoryCertificateProvider();
            // For memory formats other than 6 and 8, a non-empty store type becomes certBytes; for
            // example, format 9 with store type bytes "abc" leaves certBytes holding those three
            // bytes.
            if (storeType.length > 0 && formatType != 6 && formatType != 8) {
                certBytes = StringEncoder.copy(storeType);
            }
        } else if (formatType == 3 || formatType == 2) {
            provider = new KeyStoreCertificateProvider();
        } else {
            throw new CodedException(271, "Store type not supported.");
        }

        // Each branch that does not throw reaches open.
        provider.open(formatType, storeType, alias);
    }

    public CertificateData getCertData() {
        return certData;
    }

    public void release() {
        // Nothing is released when no provider exists, as after the no-argument constructor with
        // no setter called.
        if (certData != null && provider != null)
            provider.release(certData.getId());
    }

    public boolean isNewObject() {
        return isNew;
    }

    public void setNew(boolean value) {
        isNew = value;
    }

    public byte[] getStoreType() {
        return storeType;
    }

    public String getAlias() {
        return alias;
    }

    public int getFormatType() {
        return formatType;
    }

    public void setFormatType(int value) {
        // Like the next four setters, this refuses changes once loaded is true with code 290; it
        // does not reopen the provider.
        if (loaded)
            throw new CodedException(290, "This field cannot be set if a certificate is already loaded.");
        formatType = value;
    }

    public void setStoreType(byte[] value) {
        if (loaded)
            throw new CodedException(290, "This field cannot be set if a certificate is already loaded.");
        storeType = StringEncoder.copy(value);
    }

    public void setAlias(String value) {
        if (loaded)
            throw new CodedException(290, "This field cannot be set if a certificate is already loaded.");

        alias = value;
        // set the password as well as the default
        password = value;

        // createStore runs again so the provider is chosen and opened with the new alias. On a
        // no-argument entry still at format 0 this throws code 271.
        createStore();
    }

    public void setStoreName(String value) {
        if (loaded)
            throw new CodedException(290, "This field cannot be set if a certificate is already loaded.");

        storeName = value;

        // A provider is created only when none exists; one opened earlier, for example by
        // setAlias, is reused.
        if (provider == null) {
            createStore();
        }

        // Loads with the current certBytes field and marks the entry loaded, after which no
        // further store-name or bytes change is accepted.
        certData = provider.load(value, certBytes);
        loaded = true;
    }

    public void setCertBytes(byte[] value) {
        if (loaded)
            throw new CodedException(290, "This field cannot be set if a certificate is already loaded.");

        if (provider == null) {
            createStore();
        }
        certBytes = StringEncoder.copy(value);
        // The new bytes both replace the cached certBytes and are loaded; after this call the
        // entry counts as loaded.
        certData = provider.load(storeName, value);
        loaded = true;
    }

    public Certificate[] getCertificates() {
        if (provider == null)
            return null;

        // Without a provider the result is null; otherwise certificates are looked up by the
        // loaded data's id.
        return provider.getCertificates(certData.getId());
    }

    public CertificateEntry[] getCertificateChain() {
        if (provider == null)
            return null;

        try {
            return provider.getCertificateChain(certData.getId());
        } catch (Exception ex) {
            // Any failure from the provider is rethrown as code 274 with the cause's description
            // appended.
            throw new CodedException(274,
                    "Unable to retrieve certificate chain: " + CodedException.describe(ex));
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        // A null password reads as the empty string.
        return password != null ? password : "";
    }

    public byte[] getEncoded() {
        // When outputMode is 1 the XML key info, including the key when one is present, replaces
        // the certificate bytes.
        if (CertificateXml.outputMode == 1)
            return getKeyInfoXml();
        else
            return getCertBytes();
    }

    public byte[] getCertBytes() {
        // Fills certBytes on first use when none were given, from certData's raw encoding. Formats
        // 13 and 10 keep that encoding as it is, and other formats wrap non-empty data in a
        // CERTIFICATE PEM block. Empty raw data leaves certBytes empty, so the next call tries
        // again.
        if (certBytes == null || certBytes.length == 0) {
            byte[] data = getRawBytes();
            if (formatType == 13 || formatType == 10) {
                certBytes = data;
            } else {
                if (data.length > 0)
                    certBytes = StringEncoder.toPem(data, "CERTIFICATE");
            }
        }

        return certBytes;
    }

    public byte[] getKeyInfoXml() {
        return getKeyInfo(true);
    }

    public byte[] getKeyInfo(boolean incKey) {
        if (certData == null)
            return EMPTY_BYTES;

        String ki = "";

        byte[] data = getRawBytes();
        // Non-key-only data with a non-empty encoding becomes an X509Data element holding Base64
        // wrapped at 72 characters. Otherwise the signed XML is tried, if incKey is true, and the
        // unsigned XML is the fallback.
        if (!certData.isKeyOnly() && data != null && data.length > 0) {
            ki = "<X509Data><X509Certificate>" + StringEncoder.normalize(StringEncoder.toBase64(data, 0, data.length, true, 72));
            ki += "</X509Certificate></X509Data>";
        } else {
            if (incKey) {
                ki = getSignedXml();
            }

            // getSignedXml returns "" when there is no private key, which sends this path to the
            // unsigned form.
            if (StringEncoder.isEmpty(ki)) {
                ki = getUnsignedXml();
            }
        }

        return StringEncoder.getBytes(ki);
    }

    public byte[] getRawBytes() {
        if (certData == null)
            return EMPTY_BYTES;

        return certData.getEncoded();
    }

    public String getSubjectAltNames() {
        String san = "";

        // Reads the subject alternative name extension. Each decoded entry's oid field is joined
        // with ", ", entries whose oid is null are skipped, and a missing extension gives "".
        byte[] bs = getExtension( "2.5.29.17" );
        if ( bs != null && bs.length > 0 ) {
            NameSequence seq = new NameSequence();
            seq.decode( bs );
            for ( int i = 0; i < seq.size(); i++ ) {
                SubjectAltNameDecoder sa = (SubjectAltNameDecoder)seq.get( i );
                if ( sa.oid != null ) {
                    if ( san.length() > 0 )
                        san += ", ";
                    san += sa.oid;
                }
            }
        }

        return san;
    }

    public String getSubjectAltNamesDecoded() {
        byte[] bs = getExtension("2.5.29.17");
        if (bs != null && bs.length > 0) {
            // Unlike getSubjectAltNames, the whole extension value is handed to CertificateXml for
            // decoding.
            return CertificateXml.decodeSubjectAltNames(bs);
        }
        return "";
    }

    public void setSubjectAltNames(String sans) {
        // Goes through setExtension, so it throws code 202 unless the entry is new.
        setExtension("2.5.29.17", CertificateXml.encodeSubjectAltNames(sans).encode());
    }

    public byte[] getExtension(String name) {
        byte[] ext = EMPTY_BYTES;
        // Extensions load on first access. The OID comparison is exact and the first match wins. A
        // missing extension yields EMPTY_BYTES, not null.
        if (extensions == null)
            loadExtensions();
        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                CertExtension e = (CertExtension) extensions.elementAt(i);
                if (name.equals(e.getOid())) {
                    return e.getValue();
                }
            }
        }

        return ext;
    }

    public void setExtension(String name, byte[] value) {
        if (!isNew)
            throw new CodedException(202, "This property may not be set when a certificate is loaded.");

        if (extensions == null)
            loadExtensions();

        // When loadExtensions leaves the list null, the value is not stored anywhere.
        if (extensions != null) {
            for (int i = 0; i < extensions.size(); i++) {
                CertExtension e = (CertExtension) extensions.elementAt(i);
                if (name.equals(e.getOid())) {
                    // An existing entry is updated in place, keeping its position, with the array
                    // passed directly; a new entry is given a copy.
                    e.setValue(value);
                    return;
                }
            }

            // New extensions are appended with the third constructor flag false.
            extensions.add(new CertExtension(name, StringEncoder.copy(value), false));
        }
    }

    public Vector loadExtensions() {
        // Only a call with certData present fills the list; later calls return the same Vector the
        // setters modify.
        if (extensions == null && certData != null)
            extensions = certData.getExtensions();
        return extensions;
    }

    public String getExtendedKeyUsage() {
        String rtn = "";

        byte[] value = getExtension("2.5.29.37");
        if (value != null && value.length > 0) {
            try {
                // The value is first unwrapped with AttributeWriter; if that throws, the raw value
                // is decoded as it is.
                AttributeWriter writer = new AttributeWriter(value);
                value = writer.getContent();
            } catch (Exception ex) {
            }

            OidSequence buf = new OidSequence();
            buf.decode(value);
            for (int i = 0; i < buf.size(); i++)
                rtn += (rtn.length() > 0 ? ", " : "") + ((OidValue) buf.get(i)).oid;
        }

        return rtn;
    }

    public void setExtendedKeyUsage(String value) {
        if (!isNew)
            throw new CodedException(202, "This property may not be set when a certificate is loaded.");

        OidSequence buf = new OidSequence();
        // Each comma-separated piece is trimmed and stored as one OID; for example, "1.2.3, 4.5"
        // gives the entries "1.2.3" and "4.5".
        String[] oids = StringEncoder.split(value, ",");
        for (int i = 0; i < oids.length; i++) {
            String oid = oids[i].trim();

            OidValue r = new OidValue();
            r.oid = oid;
            buf.add(r);
        }

        setExtension("2.5.29.37", buf.encode());
    }

    public String getIssuerName() {
        if (certData == null)
            return "";
        return certData.getIssuer();
    }

    public String getSubjectName() {
        if (certData == null)
            return "";
        return certData.getSubject();
    }

    public String getCommonName() {
        if (certData == null)
            return "";
        return certData.getCommonName();
    }

    public String getFriendlyName() {
        if (certData == null)
            return storeName;
        return certData.getFriendlyName();
    }

    public String getPrivateKeyAlias() {
        if (certData == null)
            return "";
        return certData.getPrivateKeyAlias();
    }

    public String getContainerName() {
        if (provider == null)
            return "";
        return provider.getContainerName(certData.getId());
    }

    public boolean hasPrivateKey() {
        if (provider == null)
            return false;
        return provider.hasPrivateKey(certData.getId());
    }

    public String getKeyText() {
        if (CertificateXml.outputMode == 1)
            return getSignedXml();
        else
            return getPrivateKeyText();
    }

    public String getCertificateText() {
        if (CertificateXml.outputMode == 1)
            return getUnsignedXml();
        else
            return getPublicKeyText();
    }

    public String getPrivateKeyText() {
        if (provider == null)
            return "";

        // The private key text is requested with the current password, which defaults to the
        // alias.
        return provider.getPrivateKeyText(certData.getId(), password);
    }

    public String getPublicKeyText() {
        if (provider == null)
            return "";

        // Unlike the private key, the public key text is found by store name and certBytes rather
        // than by data id.
        return provider.getPublicKeyText(storeName, certBytes);
    }

    public String getSignedXml() {
        if (provider == null || !hasPrivateKey())
            return "";

        return CertificateXml.toXml(this, true);
    }

    public String getUnsignedXml() {
        if (provider == null)
            return "";
        return CertificateXml.toXml(this, false);
    }

    public int getKeyType() {
        if (provider == null)
            return 0;

        // The result is cached in keyAlgorithm, where -1 means not yet computed. The provider's
        // value comes first. If it is also -1, the algorithm name maps RSA to 1, DSA to 2, null or
        // empty to 0, and anything else to 255, so "EC" gives 255. Without a provider, 0 is
        // returned and nothing is cached.
        if (keyAlgorithm == -1) {
            keyAlgorithm = provider.getKeyAlgorithm();
            if (keyAlgorithm == -1) {
                String kalg = getKeyAlgorithmName();
                if (kalg == null || kalg.length() == 0)
                    keyAlgorithm = 0;
                else if (kalg.equals("RSA"))
                    keyAlgorithm = 1;
                else if (kalg.equals("DSA"))
                    keyAlgorithm = 2;
                else
                    keyAlgorithm = 255;
            }
        }

        return keyAlgorithm;
    }

    public String getKeyAlgorithmName() {
        if (certData == null)
            return "";
        return certData.getKeyAlgorithm();
    }

    public void setKeyPassword(String password) {
        if (!isNew)
            throw new CodedException(202, "This property may not be set when a certificate is loaded.");

        // The password is passed to certData only; the entry's own password field, used for
        // private key reads, is unchanged.
        if (certData != null)
            certData.setKeyPassword(password);
    }

    public int getKeyLength() {
        if (certData == null)
            return 0;
        return certData.getKeyLength();
    }

    public String getKeyAlias() {
        if (certData == null)
            return "";
        return certData.getKeyAlias();
    }

    public String getKeyParameters() {
        if (certData == null)
            return "";
        return certData.getKeyParameters();
    }

    public String getSignature() {
        return certData.getSignature();
    }

    public String getPublicKeyEncoded() {
        return certData.getPublicKeyEncoded();
    }

    public String getPublicKeyAlgorithm() {
        return certData.getPublicKeyAlgorithm();
    }

    public String getKeyUsageText() {
        String ret = "";

        int ku = getKeyUsageBits();
        if (ku != 0) {
            // Walks the eight flags from 128 down to 1, naming each one that is set and clearing
            // it from ku. For example, 160 (128 plus 32) gives "Digital Signatures, Key
            // Encryption".
            for (int i = 0; i < KEY_USAGE_BITS.length; i++) {
                if ((ku & KEY_USAGE_BITS[i]) == KEY_USAGE_BITS[i]) {
                    if (ret.length() > 0)
                        ret += ", ";
                    ret += KEY_USAGE_NAMES[i];
                }
                ku &= ~KEY_USAGE_BITS[i];
            }
        }

        if (ku != 0) {
            if (ret.length() > 0)
                ret += ", ";
            ret += "Other Purposes: " + StringEncoder.toHex((long) ku, 4);
        }

        return ret;
    }

    public void setKeyUsageNames(String names) {
        if (!isNew)
            throw new CodedException(202, "This property may not be set when a certificate is loaded.");

        int bits = 0;
        // Names match KEY_USAGE_NAMES case-insensitively after trimming, and unknown names add no
        // bit. For example, "key encryption, Key Agreement" gives 32 | 8 = 40.
        String[] tk = StringEncoder.split(names, ",");
        for (int k = 0; k < tk.length; k++) {
            String name = tk[k].trim();
            for (int i = 0; i < CertificateEntry.KEY_USAGE_NAMES.length; i++) {
                if (StringEncoder.equalsIgnoreCase(name, CertificateEntry.KEY_USAGE_NAMES[i]))
                    bits |= CertificateEntry.KEY_USAGE_BITS[i];
            }
        }

        setKeyUsage(bits);
    }

    public int getKeyUsageBits() {
        byte[] value = getExtension("2.5.29.15");
        if (value != null && value.length != 0) {
            BitStringValue bs = new BitStringValue();
            bs.decode(value);
            // Only the low eight bits of the decoded bit string's integer value are kept.
            return StringEncoder.toInt(bs.bits, 0, bs.bits.length) & 0xff;
        }
        return 0;
    }

    public void setKeyUsage(int bits) {
        if (!isNew)
            throw new CodedException(202, "This property may not be set when a certificate is loaded.");

        // A positive value is stored as a two-byte bit string. Zero or a negative value removes
        // the first key usage extension, if there is one.
        if (bits > 0) {
            BitStringValue bs = new BitStringValue();
            bs.bits = StringEncoder.intToBytes(bits, 2);
            setExtension("2.5.29.15", bs.encode());
        } else {
            if (extensions == null)
                loadExtensions();
            if (extensions != null) {
                for (int i = 0; i < extensions.size(); i++) {
                    CertExtension e = (CertExtension) extensions.elementAt(i);
                    if ("2.5.29.15".equals(e.getOid())) {
                        extensions.removeElementAt(i);
                        return;
                    }
                }
            }
        }
    }

    public String getKeyDescription() {
        if (certData == null)
            return "";
        return certData.getKeyDescription();
    }

    public PrivateKey getPrivateKey() {
        if (provider == null)
            return null;
        // Like the private key text, the key object is fetched by data id with the current
        // password.
        return provider.getPrivateKey(certData.getId(), password);
    }

    public PublicKey getPublicKey() {
        if (provider == null)
            return null;

        return provider.getPublicKey(storeName, certBytes);
    }

    public X509Certificate getX509Certificate() {
        if (provider == null)
            return null;
        return provider.getX509Certificate();
    }

    public void setCertificate(X509Certificate cert) {
        // Creates a Java provider when none exists, then reloads certData with the subject DN name
        // as store name. loaded and formatType are left unchanged.
        if (provider == null)
            provider = new JavaCertificateProvider();
        provider.setCertificate(cert);
        certData = provider.load(cert.getSubjectDN().getName(), EMPTY_BYTES);
    }

    public String getSshPublicKey() {
        String sshpk = "";

        try {
            SshBuffer sw = new SshBuffer();

            PublicKey pk = getPublicKey();
            // With no key object from the provider, the public key text is decoded and passed to a
            // one-argument constructor to obtain one.
            if (pk == null && getPublicKeyText().length() > 0) {
                CertificateEntry e = new CertificateEntry(StringEncoder.decode(getPublicKeyText()));
                pk = e.getPublicKey();
            }

            if (pk != null) {
                // getKeyType chooses the layout: 1 writes "ssh-rsa" then e and n, and 2 writes
                // "ssh-dss" then p, q, g and y. Other types write nothing, so the result stays "".
                if (getKeyType() == 1) {
                    RSAPublicKey rsa = (RSAPublicKey) pk;

                    if (rsa == null && getPublicKeyText().length() > 0) {
                        CertificateEntry e = new CertificateEntry(StringEncoder.decode(getPublicKeyText()));
                        rsa = (RSAPublicKey) e.getPublicKey();
                    }

                    if (rsa != null) {
                        sw.writeString("ssh-rsa");
                        sw.writeBytes(rsa.getPublicExponent().toByteArray()); // e
                        sw.writeBytes(rsa.getModulus().toByteArray()); // n
                    }
                } else if (getKeyType() == 2) {
                    DSAPublicKey dsa = (DSAPublicKey) pk;

                    if (dsa != null) {
                        sw.writeString("ssh-dss");
                        sw.writeBytes(dsa.getParams().getP().toByteArray()); // p
                        sw.writeBytes(dsa.getParams().getQ().toByteArray()); // q
                        sw.writeBytes(dsa.getParams().getG().toByteArray()); // g
                        sw.writeBytes(dsa.getY().toByteArray()); // y
                    }
                }
            }

            if (sw.size() > 0) {
                // The blob passes through StringEncoder.encode with 6 and then 8, and the output
                // is grouped into pairs of characters joined by colons, so "a1b2c3" becomes
                // "a1:b2:c3".
                byte[] hex = StringEncoder.encode(8, StringEncoder.encode(6, sw.toByteArray()));

                for (int i = 0; i < hex.length;) {
                    sshpk += (char) hex[i++];
                    sshpk += (char) hex[i++];
                    if (i < hex.length)
                        sshpk += ":";
                }
            }
        } catch (CodedException ex) {
        }

        return sshpk;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * These values pair by index with KEY_USAGE_NAMES, highest bit first, and both arrays must
     * keep the same length and order.
     */
    protected static final int[] KEY_USAGE_BITS = { 128, 64, 32, 16, 8, 4, 2, 1 };

    protected static final String[] KEY_USAGE_NAMES = { "Digital Signatures", "Key Authentication",
            "Key Encryption", "Data Encryption", "Key Agreement", "Certificate Signing", "Key Signing",
            "Encryption Only" };

    private byte[] certBytes = EMPTY_BYTES;
    private byte[] storeType = StringEncoder.getBytes("MY");
    private String password = "";
    private String previousStoreName = ""; // store name used when certificate was last loaded
    private String alias = "";
    private String storeName = "";
    /**
     * -1 marks the key type as not yet computed by getKeyType.
     */
    private int keyAlgorithm = -1;

    private int formatType = 0;
    private CertificateData certData = null;

    /**
     * Null until loadExtensions runs with certData present.
     */
    private Vector extensions = null;

    // The certificate store provider
    private CertificateProvider provider = null;

    /**
     * Gates setExtension and the key-usage and key-password setters, not the store setters, which
     * check loaded.
     */
    private boolean isNew = false;

    // flag stating that the data is loaded
    private boolean loaded = false;
}
