package GarnoRio;

/** A factory of commands (parsed queries); CommandFactory gives a SimpleCommand. */
abstract class FactoryBase {
	public abstract ParsedQuery createCommand();
}
