package GarnoRio;

/** The string helper (StringUtil) under the name OperationLister matches its masks by. */
public class MaskUtil extends StringUtil {
}
