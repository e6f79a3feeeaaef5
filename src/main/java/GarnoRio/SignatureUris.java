/*
 * Converts between XML signature and encryption algorithm URIs and short names, and adds string,
 * tokenizing, progress and temporary-file helpers. Each lookup runs its checks in order and the
 * first pattern that matches wins. Some lookups fall back to the input or a default; others leave
 * the storage buffer untouched when nothing matches. Several string helpers reuse the single
 * workBuffer, so each call replaces what the previous one left there. Progress methods forward to
 * the optional listener and do nothing, or return 0, when none is set.
 */
package GarnoRio;

import java.io.File;

public class SignatureUris extends BaseContext {

    /**
     * Shared scratch buffer for containsText, the format methods and indexOfFrom. Its contents
     * reflect only the latest such call.
     */
    private ByteArrayBuffer workBuffer = new ByteArrayBuffer();
    protected ByteArrayBuffer primaryBuffer = new ByteArrayBuffer();
    protected ByteArrayBuffer secondaryBuffer = new ByteArrayBuffer();
    protected ProgressListener listener = null;

    /**
     * The no-argument form passes null as the main map and a fresh object as the temp map.
     */
    public SignatureUris() {
        super(null, new Object());
    }

    public SignatureUris(Object mainMap, Object tempMap) {
        super(mainMap, tempMap);
    }

    /**
     * An unknown URI is stored as is, so nameStorage is always overwritten, e.g. a custom
     * transform URI comes back unchanged.
     */
    public void toShortTransformName(String fullUri, ByteArrayBuffer nameStorage) {
        if (matchesPattern(fullUri, "http://www.w3.org/2000/09/xmldsig#enveloped-signature")) {
            nameStorage.set("ENVELOPED");
        } else if (matchesPattern(fullUri, "http://www.w3.org/2000/09/xmldsig#base64")) {
            nameStorage.set("BASE64");
        } else if (matchesPattern(fullUri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315")) {
            nameStorage.set("C14N");
        } else if (matchesPattern(fullUri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments")) {
            nameStorage.set("C14N_COMMENTS");
        } else if (matchesPattern(fullUri, "http://www.w3.org/2006/12/xml-c14n11")) {
            nameStorage.set("C14N11");
        } else if (matchesPattern(fullUri, "http://www.w3.org/2006/12/xml-c14n11#WithComments")) {
            nameStorage.set("C14N11_COMMENTS");
        } else if (matchesPattern(fullUri, "http://www.w3.org/2001/10/xml-exc-c14n#")) {
            nameStorage.set("EXC_C14N");
        } else if (matchesPattern(fullUri, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments")) {
            nameStorage.set("EXC_C14N_COMMENTS");
        } else {
            nameStorage.set(fullUri);
        }
    }

    /**
     * Unlike the transform lookup, an unknown digest URI leaves nameStorage holding whatever it
     * held before.
     */
    public void toShortDigestName(String digestUri, ByteArrayBuffer nameStorage) {
        if (matchesPattern(digestUri, "http://www.w3.org/2000/09/xmldsig#sha1")) {
            nameStorage.set("SHA1");
        } else if (matchesPattern(digestUri, "http://www.w3.org/2001/04/xmlenc#sha256")) {
            nameStorage.set("SHA256");
        } else if (matchesPattern(digestUri, "http://www.w3.org/2001/04/xmlenc#sha512")) {
            nameStorage.set("SHA512");
        }
    }

    /**
     * Covers the same six canonicalization URIs as the transform lookup, but with no fallback:
     * nothing is written when no pattern matches.
     */
    public void toShortCanonicalName(String canonicalUri, ByteArrayBuffer nameStorage) {
        if (matchesPattern(canonicalUri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315")) {
            nameStorage.set("C14N");
        } else if (matchesPattern(canonicalUri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments")) {
            nameStorage.set("C14N_COMMENTS");
        } else if (matchesPattern(canonicalUri, "http://www.w3.org/2006/12/xml-c14n11")) {
            nameStorage.set("C14N11");
        } else if (matchesPattern(canonicalUri, "http://www.w3.org/2006/12/xml-c14n11#WithComments")) {
            nameStorage.set("C14N11_COMMENTS");
        } else if (matchesPattern(canonicalUri, "http://www.w3.org/2001/10/xml-exc-c14n#")) {
            nameStorage.set("EXC_C14N");
        } else if (matchesPattern(canonicalUri, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments")) {
            nameStorage.set("EXC_C14N_COMMENTS");
        }
    }

    /**
     * Four signature URIs are recognized. Anything else leaves nameStorage unchanged.
     */
    public void toShortSignatureName(String signatureUri, ByteArrayBuffer nameStorage) {
        if (matchesPattern(signatureUri, "http://www.w3.org/2000/09/xmldsig#rsa-sha1")) {
            nameStorage.set("RSA-SHA1");
        } else if (matchesPattern(signatureUri, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")) {
            nameStorage.set("RSA-SHA256");
        } else if (matchesPattern(signatureUri, "http://www.w3.org/2000/09/xmldsig#dsa-sha1")) {
            nameStorage.set("DSA-SHA1");
        } else if (matchesPattern(signatureUri, "http://www.w3.org/2000/09/xmldsig#hmac-sha1")) {
            nameStorage.set("HMAC-SHA1");
        }
    }

    /**
     * Holds the same eight pairs as toShortTransformName in reverse, and an unknown name is
     * written unchanged.
     */
    public void toUriTransform(String shortName, ByteArrayBuffer uriStorage) {
        if (matchesPattern(shortName, "ENVELOPED")) {
            uriStorage.set("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
        } else if (matchesPattern(shortName, "BASE64")) {
            uriStorage.set("http://www.w3.org/2000/09/xmldsig#base64");
        } else if (matchesPattern(shortName, "C14N")) {
            uriStorage.set("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        } else if (matchesPattern(shortName, "C14N_COMMENTS")) {
            uriStorage.set("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
        } else if (matchesPattern(shortName, "C14N11")) {
            uriStorage.set("http://www.w3.org/2006/12/xml-c14n11");
        } else if (matchesPattern(shortName, "C14N11_COMMENTS")) {
            uriStorage.set("http://www.w3.org/2006/12/xml-c14n11#WithComments");
        } else if (matchesPattern(shortName, "EXC_C14N")) {
            uriStorage.set("http://www.w3.org/2001/10/xml-exc-c14n#");
        } else if (matchesPattern(shortName, "EXC_C14N_COMMENTS")) {
            uriStorage.set("http://www.w3.org/2001/10/xml-exc-c14n#WithComments");
        } else {
            uriStorage.set(shortName);
        }
    }

    /**
     * Also covers SHA224, SHA384 and MD5, which toShortDigestName does not map back. An unknown
     * name leaves uriStorage unchanged.
     */
    public void toUriDigest(String shortName, ByteArrayBuffer uriStorage) {
        if (matchesPattern(shortName, "SHA1")) {
            uriStorage.set("http://www.w3.org/2000/09/xmldsig#sha1");
        } else if (matchesPattern(shortName, "SHA224")) {
            uriStorage.set("http://www.w3.org/2001/04/xmldsig-more#sha224");
        } else if (matchesPattern(shortName, "SHA256")) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#sha256");
        } else if (matchesPattern(shortName, "SHA384")) {
            uriStorage.set("http://www.w3.org/2001/04/xmldsig-more#sha384");
        } else if (matchesPattern(shortName, "SHA512")) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#sha512");
        } else if (matchesPattern(shortName, "MD5")) {
            uriStorage.set("http://www.w3.org/2001/04/xmldsig-more#md5");
        }
    }

    /**
     * There is no fallback, so an unrecognized name writes nothing.
     */
    public void toUriCanonical(String shortName, ByteArrayBuffer uriStorage) {
        if (matchesPattern(shortName, "C14N")) {
            uriStorage.set("http://www.w3.org/TR/2001/REC-xml-c14n-20010315");
        } else if (matchesPattern(shortName, "C14N_COMMENTS")) {
            uriStorage.set("http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments");
        } else if (matchesPattern(shortName, "C14N11")) {
            uriStorage.set("http://www.w3.org/2006/12/xml-c14n11");
        } else if (matchesPattern(shortName, "C14N11_COMMENTS")) {
            uriStorage.set("http://www.w3.org/2006/12/xml-c14n11#WithComments");
        } else if (matchesPattern(shortName, "EXC_C14N")) {
            uriStorage.set("http://www.w3.org/2001/10/xml-exc-c14n#");
        } else if (matchesPattern(shortName, "EXC_C14N_COMMENTS")) {
            uriStorage.set("http://www.w3.org/2001/10/xml-exc-c14n#WithComments");
        }
    }

    /**
     * Takes the four short names from toShortSignatureName. Any other name leaves uriStorage
     * unchanged.
     */
    public void toUriSignature(String shortName, ByteArrayBuffer uriStorage) {
        if (matchesPattern(shortName, "RSA-SHA1")) {
            uriStorage.set("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
        } else if (matchesPattern(shortName, "RSA-SHA256")) {
            uriStorage.set("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
        } else if (matchesPattern(shortName, "DSA-SHA1")) {
            uriStorage.set("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
        } else if (matchesPattern(shortName, "HMAC-SHA1")) {
            uriStorage.set("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
        }
    }

    /**
     * Maps the six canonicalization short names to 0 through 5. An unknown name also yields 0, the
     * same as C14N, so the index alone cannot tell them apart.
     */
    public int canonicalizationIndex(String modeName) {
        if (matchesPattern(modeName, "C14N")) {
            return 0;
        }
        if (matchesPattern(modeName, "C14N_COMMENTS")) {
            return 1;
        }
        if (matchesPattern(modeName, "C14N11")) {
            return 2;
        }
        if (matchesPattern(modeName, "C14N11_COMMENTS")) {
            return 3;
        }
        if (matchesPattern(modeName, "EXC_C14N")) {
            return 4;
        }
        if (matchesPattern(modeName, "EXC_C14N_COMMENTS")) {
            return 5;
        }
        return 0;
    }

    /**
     * Writes the short name, not a URI, for indices 0 to 5 in the order canonicalizationIndex
     * uses. For example, 2 gives C14N11, and any index outside that range gives C14N.
     */
    public void appendCanonicalizationUri(int index, ByteArrayBuffer uriStorage) {
        if (index == 0) {
            uriStorage.set("C14N");
        } else if (index == 1) {
            uriStorage.set("C14N_COMMENTS");
        } else if (index == 2) {
            uriStorage.set("C14N11");
        } else if (index == 3) {
            uriStorage.set("C14N11_COMMENTS");
        } else if (index == 4) {
            uriStorage.set("EXC_C14N");
        } else if (index == 5) {
            uriStorage.set("EXC_C14N_COMMENTS");
        } else {
            uriStorage.set("C14N");
        }
    }

    /**
     * An unknown URI returns 3DES, the same result as the triple-DES URI itself.
     */
    public String cipherUriToName(String encryptionAlgorithm) {
        if (matchesPattern(encryptionAlgorithm, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc")) {
            return "3DES";
        }
        if (matchesPattern(encryptionAlgorithm, "http://www.w3.org/2001/04/xmlenc#aes128-cbc")) {
            return "AES128";
        }
        if (matchesPattern(encryptionAlgorithm, "http://www.w3.org/2001/04/xmlenc#aes192-cbc")) {
            return "AES192";
        }
        if (matchesPattern(encryptionAlgorithm, "http://www.w3.org/2001/04/xmlenc#aes256-cbc")) {
            return "AES256";
        }
        if (matchesPattern(encryptionAlgorithm, "http://www.w3.org/2001/04/xmlenc#des-cbc")) {
            return "DES";
        }
        return "3DES";
    }

    /**
     * Reverses cipherUriToName for its five names. Other names leave uriStorage unchanged.
     */
    public void nameToCipherUri(String algorithmName, ByteArrayBuffer uriStorage) {
        if (matchesPattern(algorithmName, "3DES")) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#tripledes-cbc");
        } else if (matchesPattern(algorithmName, "AES128")) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#aes128-cbc");
        } else if (matchesPattern(algorithmName, "AES192")) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#aes192-cbc");
        } else if (matchesPattern(algorithmName, "AES256")) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#aes256-cbc");
        } else if (matchesPattern(algorithmName, "DES")) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#des-cbc");
        }
    }

    /**
     * Element gives 0 and Content gives 1. Anything else also gives 0.
     */
    public int encryptionTypeIndex(String encryptionTypeUri) {
        if (matchesPattern(encryptionTypeUri, "http://www.w3.org/2001/04/xmlenc#Element")) {
            return 0;
        }
        if (matchesPattern(encryptionTypeUri, "http://www.w3.org/2001/04/xmlenc#Content")) {
            return 1;
        }
        return 0;
    }

    /**
     * Indices other than 0 and 1 write nothing.
     */
    public void appendEncryptionTypeUri(int index, ByteArrayBuffer uriStorage) {
        if (index == 0) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#Element");
        } else if (index == 1) {
            uriStorage.set("http://www.w3.org/2001/04/xmlenc#Content");
        }
    }

    /**
     * Both buffers start as the full name and are cut at the colon position indexOf finds. For
     * "ds:Signature" the colon is at 2, so the local name drops 3 characters to "Signature" and
     * the prefix keeps the first 2, "ds". A leading colon, as in ":x", gives local name "x" and an
     * empty prefix. A name with no colon stays whole as the local name, with an empty prefix.
     */
    public void splitPrefix(String prefixedName, ByteArrayBuffer prefixStorage, ByteArrayBuffer localNameStorage) {
        localNameStorage.set(prefixedName);
        prefixStorage.set(prefixedName);
        int pos = localNameStorage.indexOf(":");
        if (pos > 0) {
            localNameStorage.dropFirst(pos + 1);
            prefixStorage.range(0, pos);
        } else if (pos == 0) {
            localNameStorage.dropFirst(1);
            prefixStorage.clear();
        } else {
            prefixStorage.clear();
        }
    }

    /**
     * Clears destination first, then adds each token after trimming. Tokens that are empty once
     * trimmed are skipped.
     */
    public void tokenize(String tokenSource, String separator, ValueList destination) {
        ByteArrayBuffer tempToken = new ByteArrayBuffer();
        TextTokenizer tokenProcessor = new TextTokenizer();
        destination.clear();
        tokenProcessor.start(tokenSource, separator);
        while (tokenProcessor.hasNext()) {
            tempToken.set(tokenProcessor.next());
            tempToken.trim();
            if (tempToken.length() > 0) {
                destination.addString(tempToken.toString());
            }
        }
    }

    /**
     * setSkipEmpty(false) is set after start and before the first hasNext. Every token is added
     * after trimming, even when the result is empty.
     */
    public void tokenizeKeepEmpty(String tokenSource, String separator, ValueList destination) {
        ByteArrayBuffer tempToken = new ByteArrayBuffer();
        TextTokenizer tokenProcessor = new TextTokenizer();
        destination.clear();
        tokenProcessor.start(tokenSource, separator);
        tokenProcessor.setSkipEmpty(false);
        while (tokenProcessor.hasNext()) {
            tempToken.set(tokenProcessor.next());
            tempToken.trim();
            destination.addString(tempToken.toString());
        }
    }

    /**
     * A fresh buffer per call leaves workBuffer untouched. The matching rule is whatever
     * ByteArrayBuffer.matches applies.
     */
    public boolean matchesPattern(String content, String pattern) {
        ByteArrayBuffer tempBuffer = new ByteArrayBuffer();
        tempBuffer.set(content);
        return tempBuffer.matches(pattern);
    }

    public boolean endsWithMatch(String content, String text) {
        ByteArrayBuffer tempBuffer = new ByteArrayBuffer();
        tempBuffer.set(content);
        return tempBuffer.endsWith(text);
    }

    /**
     * Uses workBuffer, so it replaces whatever an earlier helper left there.
     */
    public boolean containsText(String content, String text) {
        workBuffer.set(content);
        return workBuffer.contains(text);
    }

    /**
     * Fills the {0} placeholder, e.g. "file {0}" with "a.xml" gives "file a.xml".
     */
    public String formatOne(String pattern, String first) {
        workBuffer.set(pattern);
        workBuffer.replace("{0}", first);
        return workBuffer.toString();
    }

    public String formatTwo(String pattern, String first, String second) {
        workBuffer.set(pattern);
        workBuffer.replace("{0}", first);
        workBuffer.replace("{1}", second);
        return workBuffer.toString();
    }

    public String formatWith(String pattern, String appendix) {
        workBuffer.set(pattern);
        workBuffer.append(appendix);
        return workBuffer.toString();
    }

    /**
     * Returns the text from position index on, e.g. "abcdef" with 2 gives "cdef". An index at or
     * past the length gives an empty string instead of calling dropFirst.
     */
    public String formatIndexed(String pattern, int index) {
        workBuffer.set(pattern);
        if (index >= workBuffer.length()) {
            workBuffer.clear();
        } else {
            workBuffer.dropFirst(index);
        }
        return workBuffer.toString();
    }

    public String formatRange(String pattern, int start, int length) {
        workBuffer.set(pattern);
        workBuffer.range(start, length);
        return workBuffer.toString();
    }

    /**
     * The number is turned to text in its own buffer by appendInt, then placed at {0} through
     * formatOne.
     */
    public String formatNumber(String pattern, int number) {
        ByteArrayBuffer tempBuffer = new ByteArrayBuffer();
        tempBuffer.appendInt(number);
        return formatOne(pattern, tempBuffer.toString());
    }

    /**
     * The search begins at start in workBuffer. The return value is whatever indexOf gives,
     * including its not-found result.
     */
    public int indexOfFrom(String content, String search, int start) {
        workBuffer.set(content);
        return workBuffer.indexOf(search, start);
    }

    public ProgressListener getListener() {
        return listener;
    }

    public void setListener(ProgressListener value) {
        listener = value;
    }

    /**
     * Actions 1, 2 and 3 are sent by notifyStart, notifyEnd and notifyError. With no listener the
     * message is dropped.
     */
    public void notifyEvent(String message, int action) {
        if (listener != null) {
            listener.event(message, action);
        }
    }

    public void notifyStart(String message) {
        notifyEvent(message, 1);
    }

    public void notifyEnd(String message) {
        notifyEvent(message, 2);
    }

    public void notifyError(String message) {
        notifyEvent(message, 3);
    }

    public void notifyLevel(int level) {
        if (listener != null) {
            listener.level(level);
        }
    }

    public void notifyPosition(int newPosition) {
        if (listener != null) {
            listener.position(newPosition);
        }
    }

    /**
     * Both getCursor and getCount return 0 when no listener is set.
     */
    public int getCursor() {
        if (listener != null) {
            return listener.cursor();
        }
        return 0;
    }

    public int getCount() {
        if (listener != null) {
            return listener.count();
        }
        return 0;
    }

    /**
     * Passes the listener's own start, cursor and count ahead of the given start and count. A
     * fresh two-entry flag array goes with them, its first entry false.
     */
    public void notifyRange(int start, int count) {
        if (listener != null) {
            boolean[] cancelled = new boolean[2];
            cancelled[0] = false;
            listener.range(listener.start(), listener.cursor(), listener.count(), start, count, cancelled);
        }
    }

    /**
     * Same as notifyRange, but the caller's dataSize and span take the place of cursor and count.
     */
    public void notifySpan(int dataSize, int span, int start, int count) {
        if (listener != null) {
            boolean[] cancelled = new boolean[2];
            cancelled[0] = false;
            listener.range(listener.start(), dataSize, span, start, count, cancelled);
        }
    }

    /**
     * offset is relative to listener.start(), e.g. start 100 and offset 20 report 120. The span is
     * then reported with a fresh flag array.
     */
    public void notifyOffset(long offset, int span) {
        if (listener != null) {
            boolean[] cancelled = new boolean[2];
            cancelled[0] = false;
            listener.offset(listener.start() + offset);
            listener.span(listener.start(), span, cancelled);
        }
    }

    /**
     * Acts only when flagName is present: the key is removed, then the value for targetStorage is
     * read into the buffer. Otherwise the buffer is left unchanged.
     */
    public void appendOptionalValue(BaseContext source, String flagName, String targetStorage, ByteArrayBuffer buffer) {
        if (source.containsKey(flagName)) {
            source.removeKey(flagName);
            buffer.set(source.getValue(targetStorage, true));
        }
    }

    /**
     * Works like appendOptionalValue but copies getPrimary(). appendSecondary below does the same
     * with getSecondary().
     */
    public void appendUnlessNull(BaseContext source, String flagName, ByteArrayBuffer buffer) {
        if (source.containsKey(flagName)) {
            source.removeKey(flagName);
            buffer.set(source.getPrimary());
        }
    }

    public void appendSecondary(BaseContext source, String flagName, ByteArrayBuffer buffer) {
        if (source.containsKey(flagName)) {
            source.removeKey(flagName);
            buffer.set(source.getSecondary());
        }
    }

    /**
     * Works as a toggle: with the flag at 3, target 3 resets it, while target 2 sets it to 2.
     */
    public void setOrToggle(ToggleFlag flag, int targetValue) {
        if (flag.get() == targetValue) {
            flag.reset();
        } else {
            flag.set(targetValue);
        }
    }

    /**
     * The three checks run in order and stop at the first non-empty field.
     */
    public boolean hasContent(Certificate2 candidate) {
        return ((candidate.getText().length() > 0) || (candidate.getBytes().length > 0) || (candidate.getKeyName().length() > 0));
    }

    /**
     * Only the path is kept. The temp file from AppConfig is deleted before the path is stored,
     * and the boolean result of delete is not checked.
     */
    public void appendTempFilePath(ByteArrayBuffer buffer) {
        File tempFile = AppConfig.getInstance().getTempFile();
        String path = tempFile.getAbsolutePath();
        tempFile.delete();
        buffer.set(path);
    }

    /**
     * Null or empty paths are skipped. File.delete signals failure by returning false, which is
     * ignored, and any exception is swallowed.
     */
    public void deleteFile(String path) {
        if ((path != null) && (path.length() != 0)) {
            try {
                new File(path).delete();
            } catch (Exception e) {
            }
        }
    }
}
