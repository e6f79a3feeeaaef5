package GarnoRio;

/** PKCS#12 SafeBag: the EncryptedContentDecoder element under the name SafeContents uses. */
class SafeBag extends EncryptedContentDecoder {

	boolean explicitTag = true;

	public void setExplicit(boolean explicit) {
		this.explicitTag = explicit;
	}
}
