/*
 * Serves certificates and keys from a java.security.KeyStore, handing most calls to the
 * CertStoreBase implementation when the store type is 6 or above. openStore loads the keystore
 * from a file path or from in-memory bytes, then records the type, bytes and password. The lookup
 * methods query that keystore by alias, and findCertificate scans its aliases for a match on
 * issuer and serial, subject text or encoded bytes. selectCertificate finds a certificate and
 * caches it in certificate, which getCertificate, getPublicKey and getCertificateState read
 * afterwards; clear drops the keystore and the cached certificate.
 */
package GarnoRio;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class KeyStoreCertStore extends CertStoreBase {

    /**
     * Loaded by openStore and set to null by clear; methods that use it catch the failure when it
     * is null or return null.
     */
    private KeyStore keyStore;

    /**
     * Certificate cached by selectCertificate, setCertificate or lazy parsing in getCertificate.
     */
    private X509Certificate certificate;

    protected String storeAlias;

    /**
     * The path or store bytes last passed to a successful openStore, copied into each
     * CertificateRef.
     */
    private byte[] storeData;

    private Vector entries;

    public KeyStoreCertStore() {
        this.keyStore = null;
        this.certificate = null;
        this.storeAlias = "";
        this.storeData = EMPTY_BYTES;
        this.entries = new Vector();
    }

    /**
     * With clearFirst the keystore and cached certificate are dropped before the base class
     * resets.
     */
    @Override
    public void reset(final boolean clearFirst) {
        if (clearFirst) {
            this.clear();
        }
        super.reset(clearFirst);
    }

    @Override
    public X509Certificate getCertificate() {
        // Parses the inherited encoded bytes only once; the result stays cached until clear or
        // setCertificate replaces it.
        if (this.certificate == null && this.certEncoded != null && this.certEncoded.length > 0) {
            this.certificate = CertUtil.parseCertificate(this.certEncoded);
        }
        return this.certificate;
    }

    @Override
    public void setCertificate(final X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Below type 6 the state is only whether a certificate is cached: -1 if one is, 0 if not.
     */
    @Override
    public int getCertificateState() {
        if (this.storeType >= 6) {
            return super.getCertificateState();
        }
        if (this.certificate != null) {
            return -1;
        }
        return 0;
    }

    /**
     * Builds one reference per X.509 element of the chain stored under alias s, each carrying the
     * store type, data, password and the element's subject name.
     */
    @Override
    public CertificateRef[] listChainEntries(final String s) {
        if (this.storeType >= 6) {
            return super.listChainEntries(s);
        }
        final Vector<CertificateRef> vector = (Vector<CertificateRef>)new Vector();
        final Certificate[] chain = this.getCertificateChain(s);
        // A missing chain or a failed lookup gives a null chain, so the result is an empty array.
        for (int i = 0; chain != null && i < chain.length; ++i) {
            if (chain[i] instanceof X509Certificate) {
                vector.add(new CertificateRef(this.storeType, this.storeData, this.storePassword, ((X509Certificate)chain[i]).getSubjectDN().getName()));
            }
        }
        return vector.toArray(new CertificateRef[0]);
    }

    /**
     * Types 2 and 4 read b as a file path, types 3 and 5 read b as the store bytes; types below 2
     * are refused.
     */
    @Override
    public void openStore(final int i, final byte[] b, final String s) {
        if (i >= 6) {
            super.openStore(i, b, s);
            return;
        }
        // Cleared first, so a failed open leaves no keystore or certificate from an earlier store.
        this.clear();
        if (i < 2) {
            throw new CodedException2(702, "Functionality not available: cannot open certificate store type " + "\"" + i + "\"" + " in Java.");
        }
        InputStream streamForFile = null;
        switch (i) {
            case 2:
            case 4: {
                try {
                    streamForFile = new FileInputStream(ByteMemory.bytesToString(b));
                    break;
                }
                catch (Exception ex) {
                    throw new CodedException2(271, "Cannot open certificate store: " + CodedException2.messageOf(ex));
                }
            }
            case 3:
            case 5: {
                streamForFile = new ByteArrayInputStream(b);
                break;
            }
        }
        try {
            this.keyStore = CertUtil.createKeyStore(i, this.provider);
            char[] charArray = null;
            if (s != null && s.length() > 0) {
                charArray = s.toCharArray();
            }
            else {
                // Types 2 and 3 require a non-empty password; the other types load with a null
                // password when none is given.
                if (i == 2 || i == 3) {
                    throw new CodedException2(271, "Cannot open PFX files using empty passwords: this functionality is unavailable when using JDK-provided keystores.");
                }
                charArray = null;
            }
            this.keyStore.load(streamForFile, charArray);
        }
        catch (Exception ex2) {
            throw new CodedException2(271, "Cannot open certificate store: " + CodedException2.messageOf(ex2));
        }
        finally {
            // The stream is closed whether or not loading succeeded, and an error while closing is
            // ignored.
            try {
                if (streamForFile != null) {
                    streamForFile.close();
                }
            }
            catch (IOException ex3) {}
        }
        // Recorded only after a successful load, so a failed open keeps the previous type, data
        // and password.
        this.storeType = i;
        this.storeData = b;
        this.storePassword = s;
        this.provider = this.provider;
    }

    /**
     * Records the requested subject and a copy of the bytes before the type check, so the base
     * implementation also sees them.
     */
    @Override
    public CertificateInfo selectCertificate(final String e, final byte[] array) {
        this.certSubject = e;
        this.certEncoded = ByteMemory.copy(array);
        if (this.storeType >= 6) {
            return super.selectCertificate(e, array);
        }
        // The found certificate, or null, becomes the cached certificate through
        // describeCertificate.
        return this.describeCertificate(this.findCertificate("", "", e, array));
    }

    /**
     * Without a keystore, only the cached certificate can match, and only on an exact subject name
     * with every other criterion empty.
     */
    public X509Certificate findCertificate(final String issuer, final String serialNumber, final String subject, final byte[] encodedOrThumbprint) {
        if (this.keyStore == null) {
            if (this.certificate != null && this.certificate.getSubjectDN().getName().equals(subject) && issuer.length() == 0 && serialNumber.length() == 0 && encodedOrThumbprint.length == 0) {
                return this.certificate;
            }
            return null;
        }
        else {
            // With a keystore at least one criterion must be given: issuer with serial, a subject,
            // or encoded bytes; with none the result is null.
            if ((issuer != null && issuer.length() != 0 && serialNumber != null && serialNumber.length() != 0) || (subject != null && subject.length() != 0) || (encodedOrThumbprint != null && encodedOrThumbprint.length != 0)) {
                String subjectLower = subject;
                if (subjectLower != null) {
                    subjectLower = subjectLower.toLowerCase();
                }
                try {
                    final Enumeration aliases = this.keyStore.aliases();
                    while (aliases.hasMoreElements()) {
                        final String alias = (String)aliases.nextElement();
                        // Only key and trusted-certificate entries are considered, and only X.509
                        // certificates among them.
                        if (this.keyStore.isKeyEntry(alias) || this.keyStore.isCertificateEntry(alias)) {
                            final Certificate certificate = this.keyStore.getCertificate(alias);
                            if (certificate == null) {
                                continue;
                            }
                            if (!(certificate instanceof X509Certificate)) {
                                continue;
                            }
                            final X509Certificate x509 = (X509Certificate) certificate;
                            if ((issuer != null & issuer.length() > 0) && serialNumber != null && serialNumber.length() > 0) {
                                // The serial number is compared as lowercase hexadecimal without
                                // leading zeros, the form toString(16) produces.
                                if (issuer.equals(x509.getIssuerDN().toString()) && serialNumber.equals(x509.getSerialNumber().toString(16))) {
                                    return x509;
                                }
                            }
                            else if (subjectLower != null && subjectLower.length() > 0) {
                                // A subject of "*" matches the first usable certificate; other
                                // subjects match case-insensitively as substrings, e.g. "cn=test"
                                // matches "CN=Test CA".
                                if (subjectLower.equals("*")) {
                                    return x509;
                                }
                                if (x509.getSubjectDN().toString().toLowerCase().indexOf(subjectLower) >= 0) {
                                    return x509;
                                }
                            }
                            // Reached when the issuer/serial or subject check did not match; the
                            // certificate can still match on equal encoded bytes or through
                            // CertificateMatcher.
                            if (ByteMemory.sameBytes(x509.getEncoded(), encodedOrThumbprint)) {
                                return x509;
                            }
                            if (CertificateMatcher.matches(x509.getEncoded(), encodedOrThumbprint)) {
                                return x509;
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    throw new CodedException2(272, "Cannot find specified certificate: " + CodedException2.messageOf(ex));
                }
                // A criterion was given but no alias matched, so the search ends with an error
                // instead of null.
                throw new CodedException2(272, "Cannot find specified certificate.");
            }
            return null;
        }
    }

    /**
     * Fills a CertificateInfo from the certificate and caches it; a null certificate yields an
     * empty info.
     */
    private CertificateInfo describeCertificate(final X509Certificate certificate) {
        this.certificate = certificate;
        final CertificateInfo info = new CertificateInfo();
        if (certificate == null) {
            return info;
        }
        // If encoding fails, the fingerprints are computed over empty bytes.
        byte[] encoded = KeyStoreCertStore.EMPTY_BYTES;
        try {
            encoded = certificate.getEncoded();
        }
        catch (Exception ex) {}
        info.setEncoded(encoded);
        info.setMd5Fingerprint(CertUtil.digest("MD5", encoded));
        info.setSha1Fingerprint(CertUtil.digest("SHA1", encoded));
        info.setSha256Fingerprint(CertUtil.digest("SHA256", encoded));
        // Validity dates are formatted as day, abbreviated month, four-digit year and 24-hour
        // time.
        info.setEffectiveDate(DateUtil.format(certificate.getNotBefore(), "dd-MMM-yyyy HH:mm:ss"));
        info.setExpirationDate(DateUtil.format(certificate.getNotAfter(), "dd-MMM-yyyy HH:mm:ss"));
        final Vector list = new Vector();
        final Set criticalExtensionOIDs = certificate.getCriticalExtensionOIDs();
        Iterator<Object> iterator = null;
        // Critical and non-critical extensions go into one list, each flagged with its
        // criticality.
        if (criticalExtensionOIDs != null) {
            iterator = criticalExtensionOIDs.iterator();
            while (iterator.hasNext()) {
                final String oid = (String)iterator.next();
                list.add((Object)new CertExtension(oid, certificate.getExtensionValue(oid), true));
            }
        }
        final Set nonCriticalExtensionOIDs = certificate.getNonCriticalExtensionOIDs();
        if (nonCriticalExtensionOIDs != null) {
            iterator = (Iterator<Object>)nonCriticalExtensionOIDs.iterator();
            while (iterator.hasNext()) {
                final String oid2 = (String)iterator.next();
                list.add((Object)new CertExtension(oid2, certificate.getExtensionValue(oid2), false));
            }
        }
        info.setExtensions((Vector)list);
        info.setIssuer(certificate.getIssuerDN().toString());
        try {
            // The alias lookup only runs when a keystore is loaded, and a failed lookup leaves the
            // alias unset.
            if (this.keyStore != null) {
                info.setStoreAlias(this.keyStore.getCertificateAlias(certificate));
            }
        }
        catch (Exception ex2) {}
        byte[] array = KeyStoreCertStore.EMPTY_BYTES;
        final PublicKey publicKey = certificate.getPublicKey();
        if (publicKey != null) {
            array = publicKey.getEncoded();
        }
        info.setPublicKeyAlgorithm(publicKey == null ? "" : publicKey.getAlgorithm());
        final PublicKey publicKey2 = certificate.getPublicKey();
        // Key length is the RSA modulus size in bits or the DSA public value Y size in bits, and 0
        // for any other algorithm.
        if (publicKey2 instanceof RSAPublicKey) {
            info.setKeyLength(((RSAPublicKey)publicKey2).getModulus().bitLength());
        }
        else if (publicKey2 instanceof DSAPublicKey) {
            info.setKeyLength(((DSAPublicKey)publicKey2).getY().bitLength());
        }
        else {
            info.setKeyLength(0);
        }
        info.setSerialNumber(certificate.getSerialNumber().toString(16));
        info.setSignatureAlgorithm(certificate.getSigAlgName());
        info.setSubject(certificate.getSubjectDN().toString());
        info.setVersion(Integer.toString(certificate.getVersion()));
        return info;
    }

    /**
     * RSA and DSA keys are returned as PEM text labelled PUBLIC KEY; other keys as their encoded
     * bytes turned into a string, and no certificate gives an empty string.
     */
    @Override
    public String getPublicKeyString(final String s, final byte[] array) {
        if (this.storeType >= 6) {
            return super.getPublicKeyString(s, array);
        }
        final X509Certificate certificate = this.findCertificate("", "", s, array);
        byte[] keyBytes = KeyStoreCertStore.EMPTY_BYTES;
        PublicKey publicKey = null;
        if (certificate != null) {
            publicKey = certificate.getPublicKey();
        }
        if (publicKey != null) {
            keyBytes = publicKey.getEncoded();
        }
        final String algorithm = (publicKey == null) ? "" : publicKey.getAlgorithm();
        if (algorithm.equals("RSA")) {
            keyBytes = ByteMemory.toPem(keyBytes, "PUBLIC KEY");
        }
        else if (algorithm.equals("DSA")) {
            keyBytes = ByteMemory.toPem(keyBytes, "PUBLIC KEY");
        }
        return ByteMemory.bytesToString(keyBytes);
    }

    /**
     * Fetches the certificate stored under s and asks the keystore for its alias; a missing
     * keystore, certificate or any error gives null.
     */
    @Override
    public String getAlias(final String s) {
        if (this.storeType >= 6) {
            return super.getAlias(s);
        }
        try {
            if (this.keyStore == null) {
                return null;
            }
            return this.keyStore.getCertificateAlias(this.keyStore.getCertificate(s));
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * A missing keystore or any failure reads as no private key.
     */
    @Override
    public boolean hasPrivateKey(final String s) {
        if (this.storeType >= 6) {
            return super.hasPrivateKey(s);
        }
        try {
            return this.keyStore.isKeyEntry(s);
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * An empty or null password is passed as an empty char array; a wrong password, missing entry
     * or unloaded keystore gives null.
     */
    @Override
    public PrivateKey getPrivateKey(final String handle, final String password) {
        if (this.storeType >= 6) {
            return super.getPrivateKey(handle, password);
        }
        try {
            if (handle == null || !this.keyStore.isKeyEntry(handle)) {
                return null;
            }
            char[] passwordChars = KeyStoreCertStore.EMPTY_CHARS;
            if (password != null && password.length() > 0) {
                passwordChars = password.toCharArray();
            }
            return (PrivateKey) this.keyStore.getKey(handle, passwordChars);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Null when the alias has no chain or the lookup fails.
     */
    @Override
    public Certificate[] getCertificateChain(final String s) {
        if (this.storeType >= 6) {
            return super.getCertificateChain(s);
        }
        try {
            return this.keyStore.getCertificateChain(s);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Store type, data and password are kept, so they reflect the last opened store.
     */
    @Override
    public void clear() {
        this.keyStore = null;
        this.certificate = null;
        this.storeAlias = "";
    }

    /**
     * Below type 6 the arguments are not read: the key comes from the cached certificate, or null
     * if none is cached.
     */
    @Override
    public PublicKey getPublicKey(final String s, final byte[] array) {
        if (this.storeType >= 6) {
            return super.getPublicKey(s, array);
        }
        if (this.certificate != null) {
            return this.certificate.getPublicKey();
        }
        return null;
    }
}
