package GarnoRio;

/** The .NET KeyedHashAlgorithm: a hash keyed by keyValue (the HMACs); the files also call it KeyedHash, MacFunction, MacAlgorithm. */
public abstract class KeyedHashAlgorithm extends HashAlgorithm {
	protected byte[] keyValue = new byte[0];

	public void setKey(byte[] key) throws CipherException {
		keyValue = key == null ? new byte[0] : (byte[]) key.clone();
	}
}
