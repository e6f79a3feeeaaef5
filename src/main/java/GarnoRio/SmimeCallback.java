package GarnoRio;

/** The events of the S/MIME component that its workers raise: errors, events, progress, and each recipient found. */
interface SmimeCallback {
	void onError(int code, String description);
	void onEvent(String name, String value, String data);
	void onProgress(String stage, String detail);
	default void onRecipientInfo(String issuer, String serialNumber, String encryptionAlgorithm) {
	}
}
