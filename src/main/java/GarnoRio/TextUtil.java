package GarnoRio;

/** The string helper (StringUtil) under the name EnumerateTag, HmacBase and ModAttribute use. */
public class TextUtil extends StringUtil {
}
