package GarnoRio;

/** Turns a precompiled script of ConfigRegistry.scripts into the Operation that runs it in the calling engine. */
public class ScriptDecoder {
	public static Object decode(final String script) {
		return new Operation() {
			public void execute(ExecutionContext2 context) throws FunctionException {
				ScriptLoader loader = new ScriptLoader(null);
				loader.setSource(null, "script.rsd", script, null, null);
				loader.execute(((EngineContext) context).getEngine());
			}
		};
	}
}
