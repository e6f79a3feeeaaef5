/*
 * Factory whose createCommand returns a new SimpleCommand on each call.
 */
package GarnoRio;

class CommandFactory extends FactoryBase {
	@Override
	public ParsedQuery createCommand() {
		return new SimpleCommand();
	}
}
