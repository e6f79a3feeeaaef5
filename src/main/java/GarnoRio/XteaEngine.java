/*
 * XTEA block cipher on 8-byte blocks with a set number of rounds, built on the shared block-cipher
 * base.
 */
package GarnoRio;

class XteaEngine extends BlockCipherBase {
	private int[] m_k;
	private int m_rounds;
	XteaEngine(byte[] data, byte[] key, int pos, int size, int rounds) {
		super(key, 8, 8, pos, size);
		m_k = new int[4];
		m_rounds = rounds;
		// The four-word round key comes from data, not from the key array that is passed to the
		// base.
		TeaAlgorithm.expandKey(data, m_k);
		supportsDecrypt = (supportsEncrypt = true);
	}
	@Override
	protected void processBlock() throws Exception {
		TeaAlgorithm.encipher(block, m_k, m_rounds);
	}
}
