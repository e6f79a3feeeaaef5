package GarnoRio;

/** Base of the OpenPGP string-to-key specifier (StringToKey): the buffer a digest is finished into. */
abstract class S2kBase {
	protected byte[] digestBuffer = new byte[64];
}
