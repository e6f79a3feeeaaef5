package GarnoRio;

/** The string helper (StringUtil) under the name the server writers use. */
public class ExceptionUtils extends StringUtil {
}
