package GarnoRio;

/** WrappedException under the name that FtpClientFacade uses. */
public class UncheckedCodedException extends WrappedException {
	public UncheckedCodedException(CryptoException2 x) {
		super(x);
	}
}
