package GarnoRio;

import java.util.List;

/** A crypto provider given by class name (CryptoProviderRegistry.setDefaultProvider): the named CryptoProviderRegistry, loaded and asked in turn. */
class NamedCryptoProvider extends CryptoProviderRegistry {
	private final CryptoProviderRegistry provider;

	NamedCryptoProvider(String className) throws Exception {
		provider = (CryptoProviderRegistry) instantiate(Class.forName(className));
	}

	@Override
	public String getProviderName() {
		return provider.getProviderName();
	}

	@Override
	public List getCiphers() throws CryptoException {
		return provider.getCiphers();
	}

	@Override
	public SymmetricAlgorithm createCipher(String algorithm) throws CryptoException {
		return provider.createCipher(algorithm);
	}

	@Override
	public List getDigests() throws CryptoException {
		return provider.getDigests();
	}

	@Override
	public HashFunction createDigest(String algorithm) throws CryptoException {
		return provider.createDigest(algorithm);
	}

	@Override
	public List getMacs() throws CryptoException {
		return provider.getMacs();
	}

	@Override
	public KeyedHashAlgorithm createMac(String algorithm) throws CryptoException {
		return provider.createMac(algorithm);
	}

	@Override
	public List getSignatures() throws CryptoException {
		return provider.getSignatures();
	}

	@Override
	public AsymmetricAlgorithm createSignature(String algorithm) throws CryptoException {
		return provider.createSignature(algorithm);
	}

	@Override
	public List getKeyAgreements() throws CryptoException {
		return provider.getKeyAgreements();
	}

	@Override
	public DiffieHellman createKeyAgreement(String algorithm) throws CryptoException {
		return provider.createKeyAgreement(algorithm);
	}
}
