package GarnoRio;

import java.util.Vector;

/** The [0] EXPLICIT content of a ContentInfo when it is EnvelopedData: the wrapper, and the EnvelopedData's fields. */
class EnvelopedContent extends TaggedValue {

	EnvelopedData data;
	VersionElement version;
	Vector recipientInfos;
	EncryptedContentInfo encryptedContentInfo;

	public EnvelopedContent(EnvelopedData data) {
		super(0xA0);
		this.data = data;
		this.element = data;
		this.inner = data;
		this.version = data.version;
		this.recipientInfos = data.recipientInfos;
		this.encryptedContentInfo = data.encryptedContentInfo;
	}
}
