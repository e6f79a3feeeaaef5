package GarnoRio;

import java.util.Arrays;
import java.util.List;

/** The built-in crypto provider ("/n software Default Crypto Provider"): the project's own ciphers, hashes, MACs, RSA, DSA and DH. */
class DefaultCryptoProvider extends CryptoProviderRegistry {
	@Override
	public String getProviderName() {
		return "/n software Default Crypto Provider";
	}

	@Override
	public List getCiphers() {
		return Arrays.asList("aes", "blowfish", "cast5", "des", "3des", "idea", "rc2", "rc4", "tea", "xtea", "xxtea");
	}

	@Override
	public SymmetricAlgorithm createCipher(String algorithm) throws CryptoException {
		return CipherUtil.create(algorithm);
	}

	@Override
	public List getDigests() {
		return Arrays.asList("SHA1", "SHA224", "SHA256", "SHA384", "SHA512", "MD5", "MD4", "MD2", "MD5SHA1", "SHA3-256");
	}

	@Override
	public HashFunction createDigest(String algorithm) throws CryptoException {
		return CryptoUtils.create(algorithm);
	}

	@Override
	public List getMacs() {
		return Arrays.asList("HMACSHA1", "HMACSHA224", "HMACSHA256", "HMACSHA384", "HMACSHA512", "HMACMD5");
	}

	@Override
	public KeyedHashAlgorithm createMac(String algorithm) throws CryptoException {
		return CryptoUtils.createMac(algorithm);
	}

	@Override
	public List getSignatures() {
		return Arrays.asList("RSA", "DSA");
	}

	@Override
	public AsymmetricAlgorithm createSignature(String algorithm) throws CryptoException {
		if (CryptoUtils.namesMatch(algorithm, "DSA"))
			return new DsaSigner();
		return CipherBase.create(algorithm.toUpperCase());
	}

	@Override
	public List getKeyAgreements() {
		return Arrays.asList("DH");
	}

	@Override
	public DiffieHellman createKeyAgreement(String algorithm) throws CryptoException {
		if (!CryptoUtils.namesMatch(algorithm, "DH"))
			throw new CryptoException("Key agreement " + algorithm + " is not supported.");
		return DiffieHellman.createVariantA();
	}
}
