package GarnoRio;

/** The .NET AsymmetricAlgorithm: the legal key sizes and the key size in bits, and the key-exchange and signature algorithm names. */
public abstract class AsymmetricAlgorithm {
	protected BlockParams[] keySizes;
	protected int keySize;

	public abstract String getKeyExchangeAlgorithm();

	public abstract String getSignatureAlgorithm();
}
