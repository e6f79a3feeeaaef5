package GarnoRio;

/** The precompiled-script decoder under the name the command executor uses: ScriptDecoder. */
public class OperationLoader extends ScriptDecoder {
	public static Object load(String script) {
		return decode(script);
	}
}
