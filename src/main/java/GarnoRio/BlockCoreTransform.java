package GarnoRio;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block transform over a one-block cipher core, for the algorithms whose transforms the files leave out: javax.crypto runs
 * the ciphers the JDK has (AES, DES, DESede, Blowfish, RC2; CAST5 where a provider has it), TeaAlgorithm the TEA family. The
 * JDK-backed cores of the present transforms (AesKeyEngine, DesKeys ...) bind theirs to their key-schedule arrays here.
 */
class BlockCoreTransform extends BlockCipherBase {
	/** One block in place, forward (encrypt) or inverse (decrypt). */
	interface Core {
		void apply(byte[] block, boolean forward) throws Exception;
	}

	private static final Map<Object, Core> BOUND = Collections.synchronizedMap(new WeakHashMap<Object, Core>());
	private final Core core;

	BlockCoreTransform(Core core, byte[] iv, int blockBytes, int mode, int padding) {
		super(iv, blockBytes, blockBytes, mode, padding);
		this.core = core;
	}

	/** A decryptor runs the inverse core, except in OFB and CFB, whose key stream is the forward cipher's. */
	@Override
	protected void processBlock() throws Exception {
		core.apply(block, encryptMode || mode == 3 || mode == 4);
	}

	/** The javax.crypto core of algorithm under key (a 16-byte DESede key is k1 k2 k1). */
	static Core jca(String algorithm, byte[] key) throws NoSuchAlgoException {
		try {
			if (algorithm.equals("DESede") && key.length == 16) {
				byte[] k = new byte[24];
				System.arraycopy(key, 0, k, 0, 16);
				System.arraycopy(key, 0, k, 16, 8);
				key = k;
			}
			SecretKeySpec spec = new SecretKeySpec(key, algorithm);
			final Cipher enc = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			final Cipher dec = Cipher.getInstance(algorithm + "/ECB/NoPadding");
			enc.init(Cipher.ENCRYPT_MODE, spec);
			dec.init(Cipher.DECRYPT_MODE, spec);
			return (block, forward) -> (forward ? enc : dec).doFinal(block, 0, block.length, block, 0);
		}
		catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new NoSuchAlgoException(algorithm + ": " + CryptoException2.describe(e));
		}
	}

	/** Binds core to a transform's key-schedule array. */
	static void bind(Object schedule, Core core) {
		BOUND.put(schedule, core);
	}

	static Core bound(Object schedule) {
		return BOUND.get(schedule);
	}
}
