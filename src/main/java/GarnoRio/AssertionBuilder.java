package GarnoRio;

/** The OAuth 2.0 assertion (JWT bearer) of an assertion flow: the one given in the settings (input "assertion"). */
public class AssertionBuilder {
	public static String build(OAuthSettings config) throws FunctionException {
		return config.getAssertion();
	}
}
