package GarnoRio;

/** Base of the Md4DigestAdapter shell; no member of it is called. */
public abstract class BaseDigestProvider {
}
