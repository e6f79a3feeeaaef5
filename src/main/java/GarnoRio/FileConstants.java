/*
 * Shared string constants: type names, single-letter mode and flag strings, an empty string and
 * the utf-8 charset name. The class has no methods or instance state.
 */
package GarnoRio;

public class FileConstants
{
    public static final String fileType = "file";
    public static final String dirType = "dir";
    public static final String allType = "all";
    public static final String unknownType = "unknown";
    public static final String readMode = "r";
    public static final String writeMode = "w";
    public static final String appendMode = "+";
    public static final String fileFlag = "f";
    public static final String binaryFlag = "b";
    public static final String emptyText = "";
    public static final String utf8Charset = "utf-8";
}
