package GarnoRio;

/** Process-wide certificate settings: useKeyStore makes every certificate store go through java.security.KeyStore. */
class Settings {
	static boolean useKeyStore = false;
}
