/*
 * Holds the process-wide crypto provider and defines the contract each provider implements:
 * listing and creating ciphers, digests, MACs, signatures and key agreements by algorithm name.
 * The static default starts as a DefaultCryptoProvider and is replaced through setDefaultProvider;
 * getDefaultProvider returns whatever was set last. Each supports method looks the name up
 * case-insensitively in the matching list, so a subclass only supplies the lists and the
 * factories.
 */
package GarnoRio;

import java.util.List;
import java.util.Map;

abstract class CryptoProviderRegistry {
	private static CryptoProviderRegistry defaultProvider = new DefaultCryptoProvider();


	public static Object mapGet(Map map,Object value) {
		return map.get(value);
	}
	
	public static void mapPut(Map map, Object key, Object value) {
		map.put(key, value);
	}
	
	public static Object instantiate(Class type) throws Exception {
		return type.newInstance();
	}
	

	public static void setDefaultProvider(boolean useJavaCrypto) 
	{
		setDefaultProvider(createProvider(useJavaCrypto));
	}


	/**
	 * A registry instance is used as is. A String that is empty or equals the built-in provider's
	 * display name restores DefaultCryptoProvider, and any other String is loaded as a
	 * NamedCryptoProvider; a failure there is rethrown as CompressionException code 202. Any other
	 * argument type leaves the default unchanged.
	 */
	public static void setDefaultProvider(Object provider) {
		if (provider instanceof CryptoProviderRegistry)
			defaultProvider = (CryptoProviderRegistry)provider;
		else if (provider instanceof String) {
			String className = (String)provider;
			if (className == null || className.length() == 0 || Base64Codec.equalsIgnoreCase(className, "/n software Default Crypto Provider"))
				defaultProvider = new DefaultCryptoProvider();
			else {
				try {
					defaultProvider = new NamedCryptoProvider(className);
				} catch (Exception ex) {
					throw new CompressionException(ex, 202, "Could not set default crypto provider: " + CompressionException.getMessageOf(ex));
				}
			}
		}
	}


	public static CryptoProviderRegistry getDefaultProvider() {
		return defaultProvider;
	}

	/**
	 * Returns a new DefaultCryptoProvider whatever useJavaCrypto is.
	 */
	public static CryptoProviderRegistry createProvider(boolean useJavaCrypto) {

			return new DefaultCryptoProvider();
	}


	/**
	 * Compares the lower-cased forms, so "AES" matches a list entry "aes"; an empty list gives
	 * false.
	 */
	private boolean containsIgnoreCase(List list, String item) {
		for (int i = 0; i < list.size(); ++i) {
			if (((String)list.get(i)).toLowerCase().equals(item.toLowerCase()))
				return true;
		}
		return false;
	}

	public abstract String getProviderName();


	/**
	 * Any exception from getCiphers is reported as false rather than propagated, and the other
	 * supports methods follow the same pattern.
	 */
	public boolean supportsCipher(String algorithm) {
		try {
			return containsIgnoreCase(this.getCiphers(), algorithm);
		}
		catch (Exception ex) {
			return false;
		}
	}


	public abstract List getCiphers() throws CryptoException;


	public abstract SymmetricAlgorithm createCipher(String algorithm) throws CryptoException;
 

	public boolean supportsDigest(String algorithm) {
		try {
			return containsIgnoreCase(this.getDigests(), algorithm);
		}
		catch (Exception ex) {
			return false;
		}
	}


	public abstract List getDigests() throws CryptoException;


	public abstract HashFunction createDigest(String algorithm) throws CryptoException;


	public boolean supportsMac(String algorithm) {
		try {
			return containsIgnoreCase(this.getMacs(), algorithm);
		}
		catch (Exception ex) {
			return false;
		}
	}


	public abstract List getMacs() throws CryptoException;


	public abstract KeyedHashAlgorithm createMac(String algorithm) throws CryptoException;


	public boolean supportsSignature(String algorithm) {
		try {
			return containsIgnoreCase(this.getSignatures(), algorithm);
		}
		catch (Exception ex) {
			return false;
		}
	}


	public abstract List getSignatures() throws CryptoException;


	public abstract AsymmetricAlgorithm createSignature(String algorithm) throws CryptoException;


	public boolean supportsKeyAgreement(String algorithm) {
		try {
			return containsIgnoreCase(this.getKeyAgreements(), algorithm);
		}
		catch (Exception ex) {
			return false;
		}
	}


	public abstract List getKeyAgreements() throws CryptoException;


	public abstract DiffieHellman createKeyAgreement(String algorithm) throws CryptoException;
}
