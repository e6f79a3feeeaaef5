package GarnoRio;

class CommandFactory extends FactoryBase {
	@Override
	public Command createCommand() {
		return new SimpleCommand();
	}
}
