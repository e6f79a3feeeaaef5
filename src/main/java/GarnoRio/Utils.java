package GarnoRio;

/** The string helper (StringUtil) under the name the script formatters use. */
public class Utils extends StringUtil {
}
