package GarnoRio;

/** The .NET DSA: signs and verifies a hash, and gives or takes its parameters. */
public abstract class SignatureAlgorithm extends AsymmetricAlgorithm {
	public abstract byte[] signRaw(byte[] hash) throws CryptoException;

	public abstract boolean verifyRaw(byte[] hash, byte[] signature) throws CryptoException;

	public abstract DsaParameters getParameters(boolean includePrivate) throws CryptoException;

	public abstract void setParameters(DsaParameters parameters) throws CryptoException;
}
