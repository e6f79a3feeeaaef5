package GarnoRio;

/** CMS EncryptedContentInfo (ChainedHashCodec) under the field names the CMS classes use. */
class EncryptedContentInfo extends ChainedHashCodec {

	ObjectIdentifier contentType = this.firstStage;
	AlgorithmIdentifier contentEncryptionAlgorithm = this.secondStage;
}
