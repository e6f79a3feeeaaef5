package GarnoRio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Runs the S/MIME component's operations on temporary files instead of memory (its delegateToFiles mode): the data
 * goes through a file in and a file out.
 */
class SmimeFileDelegate {

	private final SmimeEngine engine;
	private File in;
	private File out;

	SmimeFileDelegate(SmimeEngine engine) {
		this.engine = engine;
	}

	public void prepareStreams() {
		try {
			this.in = File.createTempFile("smime", ".in");
			this.out = File.createTempFile("smime", ".out");
			Files.write(this.in.toPath(), this.engine.getData());
			if (this.engine.inputStream == null) {
				this.engine.inputStream = new FileInputStream(this.in);
				this.engine.ownsInput = true;
			}
			if (this.engine.outputStream == null) {
				this.engine.outputStream = new FileOutputStream(this.out);
				this.engine.ownsOutput = true;
			}
		}
		catch (IOException ex) {
			throw new CryptoException2(303, "An I/O exception has occurred: " + CryptoException2.describe(ex));
		}
	}

	public void finishStreams() {
		try {
			if (this.engine.ownsInput && this.engine.inputStream != null) {
				this.engine.inputStream.close();
				this.engine.inputStream = null;
			}
			if (this.engine.ownsOutput && this.engine.outputStream != null) {
				this.engine.outputStream.close();
				this.engine.outputStream = null;
				this.engine.setData(Files.readAllBytes(this.out.toPath()));
			}
		}
		catch (IOException ex) {
			throw new CryptoException2(303, "An I/O exception has occurred: " + CryptoException2.describe(ex));
		}
		finally {
			if (this.in != null) {
				this.in.delete();
			}
			if (this.out != null) {
				this.out.delete();
			}
		}
	}

	/* Each operation runs in the engine itself, with the file streams in place. */
	private void run(Runnable operation) {
		this.engine.delegateToFiles = false;
		try {
			operation.run();
		}
		finally {
			this.engine.delegateToFiles = true;
		}
	}

	public void encryptFile(String input, String output) {
		this.run(() -> this.engine.encryptFile(input, output));
	}

	public void decryptFile(String input, String output) {
		this.run(() -> this.engine.decryptFile(input, output));
	}

	public void encryptMessage() {
		this.run(this.engine::encryptMessage);
	}

	public void decryptMessage() {
		this.run(this.engine::decryptMessage);
	}

	public void signMessage() {
		this.run(this.engine::signMessage);
	}

	public void verifyMessage() {
		this.run(this.engine::verifyMessage);
	}

	public void signAndEncryptMessage() {
		this.run(this.engine::signAndEncryptMessage);
	}

	public void decryptAndVerifyMessage() {
		this.run(this.engine::decryptAndVerifyMessage);
	}
}
