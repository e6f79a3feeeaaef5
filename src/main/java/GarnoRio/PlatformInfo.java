package GarnoRio;

import java.io.File;

public class PlatformInfo
{
	/** Empty byte array * */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/** Empty character array * */
	public static final char[] EMPTY_CHARS = new char[0];

	public static final byte[] CR_BYTES = { 0x0D };

	public static final byte[] LF_BYTES = { 0x0A };

	public static final byte[] SPACE_BYTES = { 0x20 };

	public static final byte[] TAB_BYTES = { 0x09 };

	public static final byte[] CRLF_BYTES = { 0x0d, 0x0a };

	public static final byte[] DOUBLE_CRLF_BYTES = { 0x0d, 0x0a, 0x0d, 0x0a };

	/** Platform-specific file separator * */
	public static final String FILE_SEPARATOR = File.separator;

	/** Platform-specific line separator * */
	public static final String LINE_SEPARATOR = PlatformInfo.getLineSeparator();

	/** Byte array representation of the system line separator * */
	public static final byte[] LINE_SEPARATOR_BYTES =
		ByteMemory.toBytes(
			PlatformInfo.LINE_SEPARATOR);

	/** JDK version for this platform */
	public static final String JDK_VERSION = PlatformInfo.getJdkVersion();

	/**
	 * Returns the platform-specific line separator character/characters
	 * 
	 * @return Standard line separator. Will always be a character string
	 */
	public static String getLineSeparator()
	{
		String lineSeparator;
		lineSeparator = System.getProperty("line.separator", "\r\n");
		return lineSeparator;
	}

	/**
	 * Gets the JDK version for this platform
	 * 
	 * @return A string containing the JDK version number
	 */
	public static String getJdkVersion()
	{
		String version = System.getProperty("java.version", "1.1");
		int dot = version.indexOf(".");

		return "JDK" + (version.startsWith("1.") ? version.substring(dot + 1) : version);
	}

	/**
	 * Get the name of this platform, without any version or implementation
	 * information.
	 * 
	 * @return A human-readable, simplified name for the host platform.
	 */
	public static String getPlatformName()
	{
		return "Java";
	}
}
