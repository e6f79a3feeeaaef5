package GarnoRio;

import java.security.Provider;
import java.security.Security;

/** The process-wide crypto switches of the components (ConnectionBase's UseFIPSCompliantAPI and CryptoProvider settings). */
class CryptoConfig {
	static boolean fipsCompliant = false;
	private static Provider provider = null;

	static void setFipsCompliant(boolean on) {
		fipsCompliant = on;
	}

	/** The chosen JCA provider, else the first installed one. */
	static Provider getProvider() {
		return provider != null ? provider : Security.getProviders()[0];
	}

	/** Takes a Provider, or the name of an installed one ("" for the default). */
	static void setProvider(Object value) {
		if (value instanceof Provider) {
			provider = (Provider) value;
			return;
		}
		String name = value == null ? "" : value.toString();
		if (name.length() == 0) {
			provider = null;
			return;
		}
		Provider p = Security.getProvider(name);
		if (p == null)
			throw new CryptoException2(202, "Unknown crypto provider \"" + name + "\".");
		provider = p;
	}
}
