package GarnoRio;

/** The string helper (StringUtil) under the name its boolean and int readers are called by. */
public class BooleanUtil extends StringUtil {
}
